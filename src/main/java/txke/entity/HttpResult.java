/*
 * Holds a result code (0 until set) and an info string; resultInfo is public, so it can be read or
 * written without the accessors.
 */
package txke.entity;

public class HttpResult {
	public String resultInfo;
	private int resultCode;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(String resultInfo) {
		this.resultInfo = resultInfo;
	}
}
