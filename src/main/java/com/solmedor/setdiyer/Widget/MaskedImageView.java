/*
 * Draws the image and then cuts it with a mask bitmap stretched to the view size. setMaskBitmap
 * and onSizeChanged only drop the cached scaled mask, and onDraw rebuilds it through
 * updateScaledMask before compositing inside an offscreen layer. With no mask, the view draws as a
 * plain image.
 */
package com.solmedor.setdiyer.Widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatImageView;

/**
 * 自定义图片视图控件，支持蒙版效果的图片显示
 */
public class MaskedImageView extends AppCompatImageView {
    private Bitmap maskBitmap;
    /**
     * DST_OUT multiplies the image's alpha by one minus the mask's alpha, so opaque mask pixels
     * erase the image and transparent ones leave it intact.
     */
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null means stale; it is rebuilt only when a mask exists and the view has non-zero size.
     */
    private Bitmap scaledMask; // 缩放后的蒙版缓存

    /**
     * 构造函数
     *
     * @param context 上下文对象
     * @param attrs   属性集
     */
    public MaskedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 带样式属性的构造函数
     *
     * @param context      上下文对象
     * @param attrs        属性集
     * @param defStyleAttr 样式属性
     */
    public MaskedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /**
     * 更新缩放后的蒙版缓存
     * <p>
     * 当控件尺寸发生变化或者蒙版发生变化时，需要重新生成缩放后的蒙版，以确保渲染效果
     */
    private void updateScaledMask() {
        int width = getWidth();
        int height = getHeight();
        if (width > 0 && height > 0 && maskBitmap != null) {
            // Rescales only when the cache is missing or its size differs, so repeated draws reuse
            // one bitmap. The mask is stretched to width and height, ignoring its aspect ratio.
            if (scaledMask == null || scaledMask.getWidth() != width || scaledMask.getHeight() != height) {
                scaledMask = Bitmap.createScaledBitmap(maskBitmap, width, height, true);
            }
        }
    }

    /**
     * 重写onDraw方法，实现带蒙版的图片绘制
     *
     * @param canvas 画布对象
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (maskBitmap == null) {
            super.onDraw(canvas);
            return;
        }

        // 更新缩放后的蒙版
        updateScaledMask();

        // 创建一个新的图层进行绘制，以支持蒙版效果
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas); // 绘制原始图片

        // 绘制缩放后的蒙版
        if (scaledMask != null) {
            canvas.drawBitmap(scaledMask, 0, 0, maskPaint);
        }

        canvas.restoreToCount(saveCount);
    }

    /**
     * 当控件尺寸发生变化时，更新蒙版缓存
     *
     * @param w    新的宽度
     * @param h    新的高度
     * @param oldw 旧的宽度
     * @param oldh 旧的高度
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scaledMask = null; // 清除旧缓存，等下次draw时重新生成
    }

    /**
     * 设置蒙版Bitmap，并在必要时更新缓存
     *
     * @param maskBitmap 蒙版Bitmap
     */
    public void setMaskBitmap(Bitmap maskBitmap) {
        // Null or the already-set bitmap is ignored, so once a mask is set it stays until another
        // bitmap replaces it.
        if (maskBitmap == null || maskBitmap == this.maskBitmap) return;
        this.maskBitmap = maskBitmap;
        scaledMask = null; // 标记缓存无效，等 draw 时更新
        invalidate();
    }
}
