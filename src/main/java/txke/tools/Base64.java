/*
 * Decodes with the platform Base64 DEFAULT mode; on any exception it returns an empty array
 * instead of throwing.
 */
package txke.tools;

public class Base64 {
	public static byte[] decode(String str) {
		try {
			return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		}
	}
}
