package txke.adapter;

import android.content.Context;

import txke.entity.SpecialGroup;

/**
 * Text rows of special groups, showing the group name.
 */
public class MainGroupAdapter extends TextAdapter<SpecialGroup> {
	public MainGroupAdapter(Context context) {
		super(context);
	}

	protected String getText(SpecialGroup item) {
		return item.getName();
	}
}
