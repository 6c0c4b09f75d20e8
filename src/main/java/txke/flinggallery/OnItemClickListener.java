/*
 * Callback for a tap on a child view, with its position and id.
 */
package txke.flinggallery;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemClickListener {
	public void onItemClick(ViewGroup parent, View view, int position, long id);
}
