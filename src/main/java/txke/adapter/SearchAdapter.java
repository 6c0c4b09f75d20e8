package txke.adapter;

import android.content.Context;

import txke.entity.Special;

/**
 * Text rows of search results, showing the special's title.
 */
public class SearchAdapter extends TextAdapter<Special> {
	public SearchAdapter(Context context) {
		super(context);
	}

	protected String getText(Special item) {
		return item.getTitle();
	}
}
