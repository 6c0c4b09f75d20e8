/*
 * Callback for progress as processed and total sizes, and for a final result tag.
 */
package txke.functionEngine;

public interface EngineObserver {
	public void NotifyDataProcess(int totalSize, int processedSize);

	public void NotifyDataResult(int ResultTag);
}
