/*
 * Keeps its own matrix, applies pinch scaling through a ScaleGestureDetector and one-finger drags
 * as translations, and installs the matrix on every touch. zoom tracks the total scale relative to
 * the fitted size and is clamped between 1 and maxZoom.
 */
package com.belvezo.measymenu;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be pinched up to maxZoom times its fitted size and dragged.
 */
public class TouchImageView extends ImageView {

	Matrix matrix = new Matrix();
	PointF last = new PointF();
	float maxZoom = 3f;
	float zoom = 1f;
	ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float newZoom = Math.max(1f, Math.min(maxZoom, zoom
								* detector.getScaleFactor()));
						// Only the ratio the clamp allows is applied: at zoom 2.5 a gesture factor
						// of 1.6 gives a new zoom of 3, so the matrix scales by 1.2.
						float factor = newZoom / zoom;
						zoom = newZoom;
						matrix.postScale(factor, factor, detector.getFocusX(),
								detector.getFocusY());
						return true;
					}
				});
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The first touch takes over the fitted placement as the starting matrix.
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When one finger lifts, tracking moves to a remaining finger so the picture does not
			// jump; with two fingers down, lifting index 0 tracks index 1.
			int other = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(other), event.getY(other));
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags are ignored while a pinch runs, but last still follows the finger so the next
			// drag starts without a jump.
			if (!scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
			}
			last.set(event.getX(), event.getY());
			break;
		}
		setImageMatrix(matrix);
		return true;
	}
}
