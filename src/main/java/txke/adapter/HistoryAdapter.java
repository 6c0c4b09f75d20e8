/*
 * Shows each stored search word unchanged in the shared one-text row layout; setStrList does
 * nothing but pass the list to setList.
 */
package txke.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * Text rows of earlier search words.
 */
public class HistoryAdapter extends TextAdapter<String> {
	public HistoryAdapter(Context context) {
		super(context);
	}

	public void setStrList(ArrayList<String> list) {
		setList(list);
	}

	protected String getText(String item) {
		return item;
	}
}
