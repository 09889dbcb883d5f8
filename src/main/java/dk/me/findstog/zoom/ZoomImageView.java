/*
 * A View that draws one bitmap at a scale and centre and lets the user pan and pinch it.
 * setImageAsset loads the bitmap, and checkReady fits and centres it once both the bitmap and the
 * view size exist, whichever arrives second, calling onImageReady once. Every change of scale or
 * centre goes through setScaleAndCenter, which clamps and invalidates. onDraw builds a matrix from
 * those values, and the two coordinate methods apply the same mapping to single points.
 */
package dk.me.findstog.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * View showing one image that can be panned with one finger and pinch-zoomed with two. The
 * scale is view pixels per image pixel, and the center is the image point shown at the view's
 * centre.
 */
public class ZoomImageView extends View {

	/**
	 * Pan limit where any image point may be moved to the view's centre, but no further.
	 */
	protected static final int PAN_LIMIT_CENTER = 3;

	private Bitmap bitmap;
	/**
	 * Set once in checkReady; until then onDraw draws nothing and touches are consumed without
	 * effect.
	 */
	private boolean ready;
	/**
	 * Only PAN_LIMIT_CENTER changes behaviour in setScaleAndCenter; any other value leaves the
	 * centre unclamped.
	 */
	private int panLimit;

	private float scale;
	private float minScale;
	private float maxScale;
	/**
	 * In image pixels.
	 */
	private PointF center = new PointF();

	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final ScaleGestureDetector scaleDetector;

	// Last focus point (average of the fingers) in view pixels
	private float lastX;
	private float lastY;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attr) {
		super(context, attr);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Zoom about the focus, keeping the image point under it in place
						float fx = detector.getFocusX();
						float fy = detector.getFocusY();
						// The focus is converted with the old scale, before the zoom changes it.
						PointF focus = viewToSourceCoord(fx, fy);
						float newScale = limitScale(scale * detector.getScaleFactor());
						// The new centre puts the same image point back under the fingers.
						// Example: with a view 400 wide, fx = 300, focus.x = 500 and newScale 2,
						// centre.x is 500 − 100/2 = 450, and viewToSourceCoord(300) gives 100/2 +
						// 450 = 500 again.
						setScaleAndCenter(newScale, new PointF(
								focus.x - (fx - getWidth() / 2f) / newScale,
								focus.y - (fy - getHeight() / 2f) / newScale));
						// Returning true makes the detector take this event as its new baseline,
						// so the next getScaleFactor is relative to this step.
						return true;
					}
				});
	}

	/**
	 * Load the image from the assets. It is shown once the view also has its size.
	 */
	public void setImageAsset(String name) {
		InputStream is = null;
		try {
			is = getContext().getAssets().open(name);
			// decodeStream gives null for undecodable data, and checkReady then returns early, so
			// nothing is shown.
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			Log.e("zoom", "Image asset could not be loaded: " + name, e);
		} finally {
			// The stream is closed in finally, so it is closed whether decoding worked or not.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("zoom", "InputStream close error!", e);
				}
			}
		}
		// If the view already has a size, the image is fitted now; otherwise onSizeChanged does it
		// later.
		checkReady();
	}

	public void setPanLimit(int panLimit) {
		this.panLimit = panLimit;
	}

	/**
	 * Called once, when the image is loaded, fitted and centred.
	 */
	protected void onImageReady() {
	}

	public boolean isReady() {
		return ready;
	}

	public float getScale() {
		return scale;
	}

	public PointF getCenter() {
		// A copy, so changing the returned point can't move the view past setScaleAndCenter.
		return new PointF(center.x, center.y);
	}

	public PointF sourceToViewCoord(PointF source) {
		// Example: with scale 2, centre (500,300) and a 400×600 view, image point (510,300) maps
		// to (10×2 + 200, 0 + 300) = (220,300); viewToSourceCoord is the exact inverse.
		return new PointF((source.x - center.x) * scale + getWidth() / 2f,
				(source.y - center.y) * scale + getHeight() / 2f);
	}

	public PointF viewToSourceCoord(float x, float y) {
		return new PointF((x - getWidth() / 2f) / scale + center.x,
				(y - getHeight() / 2f) / scale + center.y);
	}

	/**
	 * Nothing moves until start is called on the returned animation.
	 */
	public ZoomAnimation animateScaleAndCenter(float scale, PointF center) {
		return new ZoomAnimation(this, scale, center);
	}

	public ZoomAnimation animateCenterTo(PointF center) {
		// The current scale is the target, so only the centre changes.
		return new ZoomAnimation(this, scale, center);
	}

	/**
	 * Set scale and center, kept within the limits, and redraw.
	 */
	void setScaleAndCenter(float scale, PointF center) {
		this.scale = limitScale(scale);
		// Copied, so a caller changing its own PointF later can't move the view.
		this.center = new PointF(center.x, center.y);
		if (panLimit == PAN_LIMIT_CENTER) {
			// Example: with an image 1000 wide, x = −50 becomes 0 and 1200 becomes 1000, so at
			// most an image edge reaches the view's centre.
			this.center.x = Math.max(0, Math.min(bitmap.getWidth(), center.x));
			this.center.y = Math.max(0, Math.min(bitmap.getHeight(), center.y));
		}
		// invalidate only schedules onDraw; it does not draw right away.
		invalidate();
	}

	private float limitScale(float scale) {
		return Math.max(minScale, Math.min(maxScale, scale));
	}

	/**
	 * Fit the image when both it and the view size are known. The first time, the image is
	 * centred and onImageReady is called.
	 */
	private void checkReady() {
		// The size is 0 until layout, and the bitmap may still be missing, so both setImageAsset
		// and onSizeChanged call this.
		if (bitmap == null || getWidth() == 0 || getHeight() == 0)
			return;

		// Whole image visible at the smallest scale; zoom in to 4x that, and at least to 2
		minScale = Math.min(getWidth() / (float) bitmap.getWidth(),
				getHeight() / (float) bitmap.getHeight());
		maxScale = Math.max(4 * minScale, 2f);
		if (ready) {
			// On later size changes the current view is kept and only clamped again to the new
			// limits.
			setScaleAndCenter(scale, center);
		} else {
			setScaleAndCenter(minScale, new PointF(bitmap.getWidth() / 2f,
					bitmap.getHeight() / 2f));
			// ready is set before onImageReady, so an override sees isReady() true and gets its
			// calls drawn.
			ready = true;
			onImageReady();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		checkReady();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!ready)
			return;

		// Scaling first and then translating by w/2 − center.x × scale puts image point center
		// exactly at the view's centre.
		matrix.setScale(scale, scale);
		matrix.postTranslate(getWidth() / 2f - center.x * scale,
				getHeight() / 2f - center.y * scale);
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// true is returned even before the image is ready, so the gesture is still claimed.
		if (!ready)
			return true;

		// Focus is the average of the fingers still down
		int action = event.getActionMasked();
		// On ACTION_POINTER_UP the lifting finger is still in the event. Leaving it out keeps the
		// focus from jumping: with fingers at x = 100 and 300 and the second one lifting, the
		// focus becomes 100.
		int skip = (action == MotionEvent.ACTION_POINTER_UP) ? event.getActionIndex() : -1;
		float sumX = 0;
		float sumY = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skip) {
				sumX += event.getX(i);
				sumY += event.getY(i);
				count++;
			}
		}
		// ACTION_POINTER_UP only happens with two or more pointers, so count is at least 1.
		float x = sumX / count;
		float y = sumY / count;

		// Drag the image with the focus, then let the detector zoom about it
		if (action == MotionEvent.ACTION_MOVE) {
			// A drag of 40 view pixels to the right at scale 2 moves the centre 20 image pixels
			// left, so the image follows the finger.
			setScaleAndCenter(scale, new PointF(center.x - (x - lastX) / scale,
					center.y - (y - lastY) / scale));
		}
		// Saved on every event, including the down events, so the first move after a finger change
		// is measured from the new focus.
		lastX = x;
		lastY = y;
		// The detector gets the event after the pan, so a pinch both follows the focus and zooms
		// about it.
		scaleDetector.onTouchEvent(event);

		// Keep receiving the rest of the gesture
		return true;
	}
}
