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
  private static int resolveDimension(int paramInt1, int paramInt2)
  {
    int mode = MeasureSpec.getMode(paramInt2);
    int size = MeasureSpec.getSize(paramInt2);
    if (mode != MeasureSpec.AT_MOST) {
      // 1073741824 is MeasureSpec.EXACTLY. UNSPECIFIED falls through and keeps the requested size.
      if (mode == 1073741824)
        paramInt1 = size;
    } else {
      paramInt1 = Math.min(paramInt1, size);
    }
    return paramInt1;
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

  public InvisibleView(Context paramContext) {
    this(paramContext, null);
  }

  public InvisibleView(Context context, AttributeSet paramAttributeSet) {
    this(context, paramAttributeSet, 0);
  }

  public InvisibleView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
    // A visible view starts out invisible
    if (getVisibility() == 0)
      setVisibility(4);
  }
}
