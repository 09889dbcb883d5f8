/*
 * Receives gestures for TogSubImageView: every touch-down hides the ad view, and a confirmed
 * single tap is converted from view to image coordinates and handed to selectStopAt, or shows a
 * toast if the image is not ready.
 */
package dk.me.findstog.gui;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import dk.me.findstog.util.AppUtils;

class TogGestureListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * The TogSubImageView which "owns" me
	 */
	final TogSubImageView owner;
	
	TogGestureListener(TogSubImageView v) {
		super();
		owner = v;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		owner.hideAds();
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (owner.isReady()) {
			PointF point = owner.viewToSourceCoord(e.getX(), e.getY());
			owner.selectStopAt(point.x, point.y);
		} else {
			AppUtils.showToast(owner.getContext(), "Single tap: Image not ready");
		}
		
		return false;
	}

}
