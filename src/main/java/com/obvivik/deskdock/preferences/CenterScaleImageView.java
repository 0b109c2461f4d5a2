package com.obvivik.deskdock.preferences;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView subclass that scales the image according to the given scale, and centers it.
 */
public class CenterScaleImageView extends AppCompatImageView
{
    private float scale = 1;

    public CenterScaleImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size may have changed, so the centering offsets are recomputed with the stored
        // scale.
        setScale(scale);
    }

    public void setScale(float scale)
    {
        Matrix matrix = new Matrix();
        // The measured size is the new one already in onMeasure, before layout sets getWidth().
        float tx = (getMeasuredWidth() - getDrawable().getIntrinsicWidth() * scale) / 2;
        float ty = (getMeasuredHeight() - getDrawable().getIntrinsicHeight() * scale) / 2;
        matrix.postScale(scale, scale);
        // Translation comes after scaling, so it is in view pixels. A width of 200, an intrinsic
        // width of 100 and a scale of 1.5 give tx = (200 - 150) / 2 = 25.
        matrix.postTranslate(tx, ty);
        setImageMatrix(matrix);
        setScaleType(ImageView.ScaleType.MATRIX);
        this.scale = scale;
    }
}
