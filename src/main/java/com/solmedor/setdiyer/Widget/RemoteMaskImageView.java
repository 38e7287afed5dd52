/*
 * Shows the drawable through one Matrix that starts as a centered fit and can then be zoomed about
 * a point, panned, and read back as a normalized center and a scale relative to that fit. onLayout
 * records the view and image sizes and rebuilds the base matrix only when either changes, so user
 * zoom and pan survive ordinary relayouts. Every mutator posts onto the same matrix and reapplies
 * it with setImageMatrix, while currentScale tracks the zoom alongside it.
 */
package com.solmedor.setdiyer.Widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class RemoteMaskImageView extends MaskedImageView {
    private final Matrix matrix = new Matrix();
    private final float[] matrixValues = new float[9];

    private float viewWidth;
    private float viewHeight;
    private float imageWidth;
    private float imageHeight;
    private float currentScale = 1f;
    private float baseScale;

    public RemoteMaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    // 初始化 FIT_CENTER + 基准矩阵
    private void initMatrix() {
        // Picks the smaller ratio so the whole image fits; for a 1000x500 view and a 200x200
        // image, scale = min(5, 2.5) = 2.5, dx = (1000 - 500) / 2 = 250, dy = 0.
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        baseScale = scale;
        currentScale = scale;
        float dx = (viewWidth - imageWidth * scale) / 2;
        float dy = (viewHeight - imageHeight * scale) / 2;

        matrix.reset();
        matrix.postScale(baseScale,baseScale);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }


    /**
     * Maps the image bounds through the current matrix, so the rect reflects every zoom and pan
     * applied so far.
     */
    private RectF getDisplayRect() {
        RectF rect = new RectF(0, 0, imageWidth, imageHeight);
        matrix.mapRect(rect);
        return rect;
    }

    // 以给定点为中心缩放图片
    public void zoomAt(float scaleIncrement, float pivotX, float pivotY) {
        float newScale = currentScale * scaleIncrement;
        float relativeScale = newScale / currentScale;

        // Scaling about the pivot keeps the image point under (pivotX, pivotY) in place while the
        // rest grows or shrinks around it.
        matrix.postScale(relativeScale, relativeScale, pivotX, pivotY); // 直接传入相对
        currentScale = newScale;

        setImageMatrix(matrix);
    }

    // 将图片中心移动到归一化位置
    public void setNormalizedCenter(float x, float y) {
        x = Math.max(0f, Math.min(1f, x));
        y = Math.max(0f, Math.min(1f, y));


        RectF currentRect = getDisplayRect();
        float targetCenterX = x * viewWidth;  // 注意 viewWidth/viewHeight 就是 MaskedImageView 的宽高
        float targetCenterY = y * viewHeight;
        // Shifts by the gap between the target and the current center, so the move is absolute
        // regardless of earlier pans.
        float dx = targetCenterX - currentRect.centerX();
        float dy = targetCenterY - currentRect.centerY();

        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
        Log.d("setXY","r="+currentRect+ " viewW="+viewWidth+ " viewH="+viewHeight);
    }

    public void translateBy(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    public float getNormalizedX() {
        RectF r = getDisplayRect();
        return r.centerX() / viewWidth;
    }

    public float getNormalizedY() {
        RectF r = getDisplayRect();
        return r.centerY() / viewHeight;
    }

    public void setRelativeScale(float relativeIncrement) {
        float targetScale = baseScale * relativeIncrement;
        // With baseScale 2.5, currentScale 5 and relativeIncrement 1, deltaScale is 0.5, returning
        // to the fit size around the view center.
        float deltaScale = targetScale / currentScale;
        zoomAt(deltaScale, viewWidth / 2, viewHeight / 2);
    }

    public float getRelativeScale() {
        matrix.getValues(matrixValues);
        // MSCALE_X equals the overall zoom because this class applies only uniform scales and
        // translations.
        return matrixValues[Matrix.MSCALE_X] / baseScale; // 相对于 FIT_CENTER
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 只有视图或图片的尺寸变了才回到 FIT_CENTER，保留用户的缩放和平移
        boolean resized = viewWidth != getWidth() || viewHeight != getHeight();
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (getDrawable() != null && (resized || imageWidth != getDrawable().getIntrinsicWidth() || imageHeight != getDrawable().getIntrinsicHeight())) {
            imageWidth = getDrawable().getIntrinsicWidth();
            imageHeight = getDrawable().getIntrinsicHeight();
            initMatrix();
        }
    }
}
