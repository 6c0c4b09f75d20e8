package txke.adapter;

import android.content.Context;

import txke.entity.NameValuePair;

/**
 * Text rows of name/value pairs, showing the value.
 */
public class AreaAdapter extends TextAdapter<NameValuePair> {
	public AreaAdapter(Context context) {
		super(context);
	}

	protected String getText(NameValuePair item) {
		return item.getValue();
	}
}
