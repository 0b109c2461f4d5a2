package com.obvivik.deskdock.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * Extended ImageView to draw pointer and deal with resizing it
 */
public class PointerImageView extends ImageView {

  private float scale = 1f;

  // after loading the image resource for the pointer we need to scale it down
  private static float baseScale = 10f / 23f;

  /**
   * The drawn size factor is scale × 10/23. Example: scale 1.5 gives about 0.652.
   */
  public void setScale(float scale) {

    // save
    this.scale = scale;

    // buffer matrix
    Matrix matrix = new Matrix();

    // scaled down factor
    float factor = scale * PointerImageView.baseScale;

    // scale matrix
    matrix.setScale(factor, factor);

    // show matrix
    setImageMatrix(matrix);
    // The image matrix only takes effect with ScaleType.MATRIX.
    setScaleType(ScaleType.MATRIX);

    // re-layout
    requestLayout();
  }

  public PointerImageView(Context context) {
    super(context);

    // default
    setScale(1f);
  }

  /**
   * The first pass yields the drawable's natural size. The second forces that size times the
   * matrix factor so the bounds match the drawn image. Example: 46 px wide at scale 1 becomes 20
   * px.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // measure unscaled first
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // scaling to make up for base scaling
    super.onMeasure(
      MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() * scale * PointerImageView.baseScale), MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec((int) (getMeasuredHeight() * scale * PointerImageView.baseScale), MeasureSpec.EXACTLY)
    );
  }

}
