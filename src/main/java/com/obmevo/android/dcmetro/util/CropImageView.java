package com.obmevo.android.dcmetro.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that scales its image to fill the view and crops what overflows. The offset
 * (0..1 on each axis) chooses which part stays: 0 keeps the left/top edge, 1 the right/bottom.
 * The cropping applies with scale type MATRIX.
 */
public class CropImageView extends ImageView {

    private float offsetX = 0.5f;
    private float offsetY = 0.5f;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        requestLayout();
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        boolean changed = super.setFrame(left, top, right, bottom);
        Drawable drawable = getDrawable();
        if (getScaleType() == ScaleType.MATRIX && drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float viewWidth = right - left;
            float viewHeight = bottom - top;
            float scale = Math.max(viewWidth / drawable.getIntrinsicWidth(), viewHeight / drawable.getIntrinsicHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) * offsetX,
                    (viewHeight - drawable.getIntrinsicHeight() * scale) * offsetY);
            setImageMatrix(matrix);
        }
        return changed;
    }
}
