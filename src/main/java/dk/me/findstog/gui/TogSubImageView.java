package dk.me.findstog.gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import dk.me.findstog.R;
import dk.me.findstog.zoom.ZoomAnimation;
import dk.me.findstog.zoom.ZoomImageView;
import dk.me.findstog.station.RoutePoint;
import dk.me.findstog.train.TrainInfo;
import dk.me.findstog.util.LineColors;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * Map view that draws one rotated marker per train over the zoomable map and shows an info card
 * for the tapped train. initialize must run before the image is ready, because onImageReady and
 * the card methods use activityRef and handler.
 */
public class TogSubImageView extends ZoomImageView {

	// Record references to application services
	private WeakReference<Activity> activityRef;
	private Handler handler;

	// Image objects to draw on canvas
	private Bitmap onTimeIcon;
	private Bitmap slightDelayIcon;
	private Bitmap heavyDelayIcon;
	private Bitmap highlightBitmap;

	// Radius of the train markers
	private int markerRadius;

	// Train data to draw me on canvas
	private List<TogDrawItem> drawItems;
	private String selectedId;

	public TogSubImageView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public TogSubImageView(Context context) {
		super(context);
	}

	/**
	 * Called by view to say that images are ready We center the canvas when
	 * ready
	 */
	@Override
	protected void onImageReady() {
		// Ask update service to fetch new train data
		sendUpdateMessage();

		// Center the image and zoom is slightly
		final ZoomAnimation anim = animateScaleAndCenter(1.25f, getCenter());
		// The zoom animation is started on the UI thread through the activity. The activity is
		// held weakly so the view does not keep it alive.
		Activity activity = activityRef.get();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				anim.withDuration(750).start();
			}
		});
	}

	/**
	 * Called when image is tapped Check if tap was in near-by circle
	 */
	public void selectStopAt(float x, float y) {
		// Don't act before data ready
		if (drawItems == null)
			return;

		// Check each train for point match
		boolean found = false;
		for (TogDrawItem item : drawItems) {
			RoutePoint station = item.getStation();
			int stationX = station.getStopInfo().getX();
			int stationY = station.getStopInfo().getY();
			double distance = Math.sqrt(Math.pow(x - stationX, 2)
					+ Math.pow(y - stationY, 2));

			// Draw a info card if touched
			if (distance < markerRadius * 3) {
				// Must come before selectedId is set, because hideInfoCard clears selectedId. The
				// old card is dropped at once so only the new card is shown.
				hideInfoCard(false);
				showInfoCard(item, stationX, stationY);
				selectedId = item.getLine().getId();
				found = true;
				break;
			}
		}

		// Hide previous card if nothing clicked
		if (!found) {
			// A tap on empty map slides the current card out and clears the selection.
			hideInfoCard(true);
		}
	}

	public void initialize(Activity act, Handler handler) {
		// Record references
		this.activityRef = new WeakReference<Activity>(act);
		this.handler = handler;

		// Load the map image
		setImageAsset("togmap.png");
		setPanLimit(PAN_LIMIT_CENTER);

		// Register gesture listener such that we can deal with selection
		final GestureDetector gestureDetector = new GestureDetector(
				getContext(), new TogGestureListener(this));
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isUp = event.getAction() == MotionEvent.ACTION_UP;
				boolean consumed = gestureDetector.onTouchEvent(event);
				// Ads are hidden on touch down by TogGestureListener.onDown. They come back on a
				// finger lift that the detector reports as unconsumed.
				if (!consumed && isUp) {
					showAds();
				}

				// Return false so the event is not consumed here
				return false;
			}
		});

		// Create the bitmap markers that we will use
		onTimeIcon = createColorIcon(0xFF9BD15D);
		slightDelayIcon = createColorIcon(0xFFFDB12B);
		heavyDelayIcon = createColorIcon(0xFFFC2B1D);

		// Create bitmap for highlight
		highlightBitmap = createHighlightBitmap();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn over the map until the image is ready and the first train list has
		// arrived.
		if (!isReady() || drawItems == null)
			return;

		// Draw each of my trains
		for (TogDrawItem item : drawItems) {
			RoutePoint station = item.getStation();
			int stationX = station.getStopInfo().getX();
			int stationY = station.getStopInfo().getY();

			// Find actual coord in my view
			PointF viewCoords = sourceToViewCoord(new PointF(stationX,
					stationY));

			// Calculate angle and offset coordinates
			double angle = (item.isForward()) ? station.getHeading() - 180
					: station.getHeading();
			Matrix matrix = markerMatrix(angle, viewCoords.x, viewCoords.y);

			// Draw triangle+circle bitmap
			canvas.drawBitmap(iconForDelay(item.getLine().getDelay()), matrix,
					null);

			// Every item whose line id matches the selection gets the ring, not just the one
			// tapped.
			if (selectedId != null && selectedId.equals(item.getLine().getId())) {
				// Draw selection highlight
				Matrix highlight = highlightMatrix(viewCoords);
				canvas.drawBitmap(highlightBitmap, highlight, null);
			}
		}
	}

	/**
	 * Change what I should paint
	 */
	public void setTogToDraw(List<TogDrawItem> items) {
		// Replaces the whole list. LinjeUpdater sends a fresh one every 2 seconds, and invalidate
		// schedules the redraw.
		this.drawItems = items;
		invalidate();
	}

	/**
	 * Create a icon in the given color
	 * 
	 * @param color
	 *            Color of the item to create
	 * @return Bitmap to use for drawing near stations
	 */
	private Bitmap createColorIcon(int color) {
		// Parameters for drawing markers
		markerRadius = 10;
		// Bitmap is 30x20. The circle is centred at (10,10), and the arrow triangle runs from x=15
		// to its tip at the right edge, x=30.
		int arrowWidth = 5;
		int arrowLength = 30;

		// Create bitmap and canvas
		Bitmap mapStop = Bitmap.createBitmap(arrowLength, markerRadius * 2,
				Bitmap.Config.ARGB_4444);
		Canvas mapCanvas = new Canvas(mapStop);

		// Create paint for the circle
		Paint trainStroke = new Paint();
		trainStroke.setColor(color);
		trainStroke.setAntiAlias(true);

		// Create fill paint for arrow head
		Paint trainFill = new Paint();
		trainFill.setColor(color);
		trainFill.setStyle(Paint.Style.FILL);
		trainFill.setAntiAlias(true);

		// Create bitmap with center in 0,0
		mapCanvas.translate(markerRadius, markerRadius);
		mapCanvas.drawCircle(0, 0, markerRadius, trainStroke);
		Path path = arrowPath(markerRadius, arrowWidth, arrowLength);
		mapCanvas.drawPath(path, trainFill);

		return mapStop;
	}

	/**
	 * Calculate icon to use for station
	 * 
	 * @param delay
	 *            Delay in minutes
	 * @return Appropriate icon
	 */
	private Bitmap iconForDelay(String delay) {
		// Delay is in whole minutes. Null or empty counts as 0 and 1 to 5 is a slight delay;
		// anything else, including negatives, follows the same comparisons. Non-numeric text
		// throws NumberFormatException.
		int dly = (delay == null || delay.isEmpty()) ? 0 : Integer
				.valueOf(delay);
		return (dly == 0) ? onTimeIcon : (dly <= 5) ? slightDelayIcon
				: heavyDelayIcon;
	}

	/**
	 * Calculate matrix to move and rotate image
	 */
	private Matrix markerMatrix(double angle, float x, float y) {
		Matrix matrix = new Matrix();

		// Roatate and offset coords
		matrix.postRotate((float) angle, markerRadius, markerRadius);
		matrix.postTranslate(x - markerRadius, y - markerRadius);

		// Scale the current zoom
		float scale = getScale();
		matrix.postScale(scale, scale, x, y);
		return matrix;
	}

	private Path arrowPath(int offset, int width, int length) {
		// Half of the chord where the arrow base meets the circle. For offset 10 and width 5 this
		// is sqrt(100-25)=8.66, truncated to 8, so the base points (5,±8) sit just inside the
		// circle.
		int height = (int) Math.sqrt(Math.pow(offset, 2) - Math.pow(width, 2));

		Point left = new Point(width, -height);
		Point right = new Point(width, height);
		// length-offset = 20, so after the canvas is shifted by offset the tip lands on the
		// bitmap's right edge at 30.
		Point center = new Point(length - offset, 0);

		Path path = new Path();
		path.moveTo(left.x, left.y);
		path.lineTo(right.x, right.y);
		path.lineTo(center.x, center.y);
		path.close();

		return path;
	}

	/**
	 * Animate cancas to the given point
	 * 
	 * @param imageX
	 *            x-coord for info card
	 * @param imageY
	 *            y-coord for info card
	 */
	private void centerMapAt(Activity activity, int imageX, int imageY) {
		// Center the map on the point
		final ZoomAnimation anim = animateCenterTo(new PointF(imageX, imageY));

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				anim.withDuration(500).start();
			}
		});
	}

	/**
	 * Draw station info card on screen
	 * 
	 * @param item
	 *            View item to draw card fro
	 * @param imageX
	 *            x position in image
	 * @param imageY
	 *            y position in image
	 */
	private void showInfoCard(TogDrawItem item, int imageX, int imageY) {
		Activity activity = activityRef.get();
		centerMapAt(activity, imageX, imageY);

		// Inflate the info card into the bottom view
		RelativeLayout layout = (RelativeLayout) activity
				.findViewById(R.id.bottom_view);
		LayoutInflater inflater = activity.getLayoutInflater();
		// The card is not attached by inflate; addView below attaches it. hideInfoCard later finds
		// it in bottom_view by R.id.info_lay.
		View view = inflater.inflate(R.layout.tog_info, layout, false);

		// Update the title
		TrainInfo line = item.getLine();
		TextView title = (TextView) view.findViewById(R.id.info_title);
		title.setText("mod " + line.getLastStopName());

		// Set color and line
		View divider = view.findViewById(R.id.info_divide_1);
		// The line name must have an entry in LineColors.colors, because the stored value is
		// unboxed to an int.
		divider.setBackgroundColor(LineColors.colors.get(line.getName()));

		// Update the next stop of the line
		TextView nextStop = (TextView) view
				.findViewById(R.id.info_next_stop_value);
		nextStop.setText(line.getNextStopName());

		// Set new icon acording to line number
		ImageView logo = (ImageView) view.findViewById(R.id.info_thumbnail_linje);
		String iconName = line.getName().toLowerCase(Locale.getDefault()) + "_linje";
		// The thumbnail drawable is named by the lowercased line name plus "_linje". getIdentifier
		// returns 0 when no such drawable exists.
		int iconId = activity.getResources().getIdentifier(iconName, "drawable",
				activity.getPackageName());
		logo.setImageResource(iconId);

		// Set correct delay color
		String delayStr = line.getDelay();
		// Same parsing and thresholds as iconForDelay. The delay row is hidden for 0, and the text
		// colors match the slight and heavy icons.
		int delay = (delayStr == null || delayStr.isEmpty()) ? 0 : Integer
				.valueOf(delayStr);
		RelativeLayout delayView = (RelativeLayout) view.findViewById(R.id.info_delay_lay);
		if (delay == 0) {
			delayView.setVisibility(View.GONE);
		} else {
			TextView delayText = (TextView) view.findViewById(R.id.info_delay_value);
			int color = (delay <= 5) ? 0xFFFDB12B : 0xFFFC2B1D;
			delayText.setTextColor(color);
			delayText.setText("" + delay + " min.");
		}

		layout.addView(view);

		// Load and start animation
		Animation animation = AnimationUtils.loadAnimation(
				activity.getApplicationContext(), R.anim.slide_up);
		view.startAnimation(animation);
	}

	/**
	 * Remove train info card from screen
	 * 
	 * @param sync
	 *            slide the card out, or remove it at once?
	 */
	private void hideInfoCard(boolean sync) {

		Activity activity = activityRef.get();
		final RelativeLayout layout = (RelativeLayout) activity
				.findViewById(R.id.bottom_view);
		final View view = layout.findViewById(R.id.info_lay);
		if (view != null) {
			final Animation slide = AnimationUtils.loadAnimation(
					activity.getApplicationContext(), R.anim.slide_down);
			if (sync) {

				Animation.AnimationListener listener = new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Removal waits for the end of the slide so the animation stays visible.
						layout.removeView(view);
					}
				};
				slide.setAnimationListener(listener);
				view.startAnimation(slide);
			} else {
				layout.removeView(view);
			}
		}
		selectedId = null;
	}

	private Matrix highlightMatrix(PointF center) {
		Matrix matrix = new Matrix();

		// Offset coords
		matrix.postTranslate(center.x - (highlightBitmap.getWidth() / 2),
				center.y - (highlightBitmap.getHeight() / 2));

		// Scale the current zoom
		float scale = getScale();
		matrix.postScale(scale, scale, center.x, center.y);
		return matrix;
	}

	/**
	 * Create a smooth circle with round edges
	 */
	private Bitmap createHighlightBitmap() {

		// Create bitmap object large enough for the ring
		int diameter = 7 * markerRadius;
		Bitmap bitmap = Bitmap.createBitmap(diameter, diameter,
				Bitmap.Config.ARGB_8888);

		// Create transparent drawing board and ensure smooth drawing
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(markerRadius / 2);

		// Handle transparency
		int color = 0x7F9BD15D;
		paint.setColor(color);

		// Draw to canvas and return
		int cX = bitmap.getWidth() / 2;
		int cY = bitmap.getHeight() / 2;
		canvas.drawCircle(cX, cY, 3 * markerRadius, paint);

		return bitmap;
	}

	/**
	 * Send update message asking for new train data
	 */
	private void sendUpdateMessage() {
		Message m = handler.obtainMessage();
		// The handler recognises this request by what == 17.
		m.what = 17;
		handler.sendMessage(m);
	}

	/**
	 * Called on every touch down. Does nothing when the layout has no ad view.
	 */
	final void hideAds() {
		Activity activity = activityRef.get();
		AdView adView = (AdView) activity.findViewById(R.id.adViewMain);
		if (adView != null) {
			int visibility = adView.getVisibility();
			if (visibility != View.GONE)
				adView.setVisibility(View.GONE);
		}
	}

	final void showAds() {
		Activity activity = activityRef.get();
		AdView adView = (AdView) activity.findViewById(R.id.adViewMain);
		if (adView != null && adView.getVisibility() != View.VISIBLE)
			adView.setVisibility(View.VISIBLE);
	}
}
