/*
 * Serializable index entry: URL, MD5 file name, creation millis, lifetime in minutes.
 */
package txke.engine;

import java.io.Serializable;

public class HttpCache implements Serializable{

	private static final long serialVersionUID = 3647148829066147773L;
	public String HttpUrl;
	public String MD5Code;
	public long created;
	public long outTime;
	
}
