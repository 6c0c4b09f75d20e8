package txke.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Endless pager over a few pages: the home screen's timer counts the page up without limit, so
 * the count is unbounded and position modulo the page count picks the page. Each page View is
 * taken off its old position before it is added again.
 */
public class ViewPageAdapter extends PagerAdapter {
	private List<View> mList;

	public ViewPageAdapter(List<View> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mList.get(position % mList.size());
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null)
			parent.removeView(view);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		if (view.getParent() == container)
			container.removeView(view);
	}
}
