package com.solmedor.setdiyer.Others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.nightonke.boommenu.BoomMenuButton;

// the editor's menu button: a drag moves it within its parent, a tap without a drag opens the menu
public class DragFloatActionButton extends BoomMenuButton {
	private float lastX, lastY;
	private boolean isDrag;

	public DragFloatActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isDrag = false;
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - lastX, dy = event.getRawY() - lastY;
				if (!isDrag && Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop())
					break;
				isDrag = true;
				View parent = (View) getParent();
				setX(Math.max(0, Math.min(parent.getWidth() - getWidth(), getX() + dx)));
				setY(Math.max(0, Math.min(parent.getHeight() - getHeight(), getY() + dy)));
				lastX = event.getRawX();
				lastY = event.getRawY();
				return true;
			case MotionEvent.ACTION_UP:
				if (isDrag) {
					setPressed(false);
					return true;
				}
				break;
		}
		return super.onTouchEvent(event);
	}
}
