/*
 * Callbacks that TScrollView invokes from onScrollChanged; when both fire, onScroll runs first.
 */
package txke.control;

public interface OnTScrollListener {
	void onScroll();

	void onBottom();
}
