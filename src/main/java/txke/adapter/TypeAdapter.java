package txke.adapter;

import android.content.Context;

import txke.entity.NameValuePair;
import txke.speciality.R;

/**
 * Grid cells of name/value pairs, showing the value.
 */
public class TypeAdapter extends TextAdapter<NameValuePair> {
	public TypeAdapter(Context context) {
		super(context, R.layout.item_type);
	}

	protected String getText(NameValuePair item) {
		return item.getValue();
	}
}
