package view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view occupies layout space but never paints, because draw is empty and a VISIBLE view is
 * switched to INVISIBLE.
 */
public class InvisibleView extends View {
  // EXACTLY takes the spec size, AT_MOST caps the suggested size, otherwise it is kept
  private static int resolveDimension(int desiredSize, int measureSpec)
  {
    int mode = MeasureSpec.getMode(measureSpec);
    int size = MeasureSpec.getSize(measureSpec);
    if (mode != MeasureSpec.AT_MOST) {
      // UNSPECIFIED falls through and keeps the requested size.
      if (mode == MeasureSpec.EXACTLY)
        desiredSize = size;
    } else {
      desiredSize = Math.min(desiredSize, size);
    }
    return desiredSize;
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // The suggested minimum is the wanted size. For example, an AT_MOST 300 spec with a 48 minimum
    // measures 48.
    int width = resolveDimension(getSuggestedMinimumWidth(), widthMeasureSpec);
    int height = resolveDimension(getSuggestedMinimumHeight(), heightMeasureSpec);
    setMeasuredDimension(width, height);
  }

  public void draw(Canvas canvas)
  {
  }

  public InvisibleView(Context context) {
    this(context, null);
  }

  public InvisibleView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public InvisibleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // A visible view starts out invisible
    if (getVisibility() == VISIBLE)
      setVisibility(INVISIBLE);
  }
}
