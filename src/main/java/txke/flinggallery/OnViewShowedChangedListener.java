/*
 * Callback reporting the shown position changing from an old index to a new one.
 */
package txke.flinggallery;

public interface OnViewShowedChangedListener{
	public void onViewShowChanged(int OldPos,int newPos);
}
