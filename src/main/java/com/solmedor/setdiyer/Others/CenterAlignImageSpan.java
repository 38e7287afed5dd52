package com.solmedor.setdiyer.Others;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

// an ImageSpan whose picture is drawn centred on its text line
public class CenterAlignImageSpan extends ImageSpan {

	public CenterAlignImageSpan(Drawable drawable, int verticalAlignment) {
		super(drawable, verticalAlignment);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		int transY = (y + fm.ascent + y + fm.descent) / 2 - (b.getBounds().top + b.getBounds().bottom) / 2;
		canvas.save();
		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}
}
