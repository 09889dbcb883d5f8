/*
 * Animates a ZoomImageView's scale and centre together by interpolation. ZoomImageView's animate
 * methods create it, and withDuration can replace the default of 500 ms before start. start reads
 * the view's current values and runs a ValueAnimator whose every frame calls setScaleAndCenter,
 * which clamps and redraws.
 */
package dk.me.findstog.zoom;

import android.animation.ValueAnimator;
import android.graphics.PointF;

/**
 * Moves a ZoomImageView from its current scale and center to the targets.
 */
public class ZoomAnimation {

	private final ZoomImageView view;
	private final float scale;
	private final PointF center;
	private long duration = 500;

	/**
	 * Package-private, so instances come only from ZoomImageView's animate methods.
	 */
	ZoomAnimation(ZoomImageView view, float scale, PointF center) {
		this.view = view;
		this.scale = scale;
		this.center = center;
	}

	public ZoomAnimation withDuration(long duration) {
		this.duration = duration;
		return this;
	}

	/**
	 * Start from the view's values at this moment. Each frame redraws the view.
	 */
	public void start() {
		// The start values are read in start, not in the constructor, so time between creation and
		// start does not make the view jump back to old values.
		final float startScale = view.getScale();
		final PointF startCenter = view.getCenter();
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The fraction comes after the animator's default interpolator, so motion eases in
				// and out. Example: going from scale 1 to 3, t = 0.25 gives 1.5, and the centre
				// moves the same fraction of its way.
				float t = animation.getAnimatedFraction();
				view.setScaleAndCenter(startScale + (scale - startScale) * t,
						new PointF(startCenter.x + (center.x - startCenter.x) * t,
								startCenter.y + (center.y - startCenter.y) * t));
			}
		});
		animator.start();
	}
}
