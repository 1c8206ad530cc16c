/*
 * Adds pinch zoom to an ImageView by drawing through an image matrix. When the view gets its size,
 * fitToView builds baseMatrix, which fits the whole drawable inside the view and centres it, and
 * copies it into drawMatrix. The scale listener then applies each pinch step to drawMatrix around
 * the point between the fingers, keeping the total zoom between 1 and 4. When the zoom returns to
 * 1, the fitted matrix is restored.
 */
package eco.app.courtlib.v2.v1;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 두 손가락으로 확대/축소할 수 있는 이미지 뷰 (1배 ~ 4배, 손가락 사이를 중심으로).
 */
public class TouchImageView extends ImageView {

	/**
	 * The zoom limits are relative to the fitted image, so 1 is the fitted size and 4 is four
	 * times that.
	 */
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 4f;

	/**
	 * The fitted-and-centred matrix, rebuilt each time the size changes.
	 */
	private final Matrix baseMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * The current zoom relative to baseMatrix; it is kept in step with drawMatrix.
	 */
	private float scale = 1f;
	private final ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// The zoom is clamped and the factor worked out again from it, so the matrix never
				// goes past a limit. For example, at scale 3.5 a factor of 1.5 gives 5.25, which
				// is clamped to 4; the factor becomes 4/3.5, about 1.143.
				float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
				factor = newScale / scale;
				scale = newScale;
				drawMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				// At zoom 1 the matrix is snapped back to the fitted one, dropping any offset left
				// by zooming around different focus points.
				if (scale == MIN_SCALE) {
					drawMatrix.set(baseMatrix);
				}
				setImageMatrix(drawMatrix);
				return true;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change rebuilds the fit and resets the zoom to 1.
		fitToView();
	}

	/**
	 * Starts at the whole image fitted and centred in the view.
	 */
	private void fitToView() {
		// Without a drawable or a measured size there is nothing to fit, and dividing by a zero
		// width or height is avoided.
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float dw = getDrawable().getIntrinsicWidth();
		float dh = getDrawable().getIntrinsicHeight();
		// The smaller ratio keeps the whole image visible. For example, a 540x540 image in a
		// 1080x1920 view gives min(2, 3.56) = 2, and the vertical offset on the next line is
		// (1920-1080)/2 = 420.
		float fit = Math.min(getWidth() / dw, getHeight() / dh);
		baseMatrix.reset();
		baseMatrix.postScale(fit, fit);
		baseMatrix.postTranslate((getWidth() - dw * fit) / 2f, (getHeight() - dh * fit) / 2f);
		drawMatrix.set(baseMatrix);
		scale = 1f;
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(drawMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Returning true keeps every event of the gesture coming to this view, so the detector
		// sees the second finger.
		return true;
	}
}
