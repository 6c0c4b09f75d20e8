/*
 * Callback for a long press on a child view, returning a boolean result.
 */
package txke.flinggallery;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemLongPressLinstener {
	boolean onItemLongClick(ViewGroup parent, View view, int position, long id);
}
