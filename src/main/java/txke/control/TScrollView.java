package txke.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * onScroll comes with every scroll change, onBottom whenever the view is scrolled to the end of its
 * content.
 */
public class TScrollView extends ScrollView {
	private OnTScrollListener mListener;

	public TScrollView(Context context) {
		super(context);
	}

	public TScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTScrollListneer(OnTScrollListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			mListener.onScroll();
			View child = getChildAt(0);
			if (child != null && t + getHeight() >= child.getMeasuredHeight()) {
				mListener.onBottom();
			}
		}
	}
}
