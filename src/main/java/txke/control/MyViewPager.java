/*
 * Records where each touch goes down. Once a move leans more sideways than vertical, it tells the
 * parent to stop intercepting, so the pager keeps the swipe.
 */
package txke.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Keeps a sideways drag for itself, so an enclosing scroll view does not take the swipe.
 */
public class MyViewPager extends ViewPager {
	private float mDownX, mDownY;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Compares distances from the down point: a down at (100,100) and a move to (130,110)
			// give 30 > 10, so the parent is told to keep out.
			if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
