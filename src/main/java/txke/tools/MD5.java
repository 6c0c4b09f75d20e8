/*
 * Hashes bytes with MD5 and returns the digest as 32 lowercase hex characters, or an empty string
 * when no MD5 provider exists.
 */
package txke.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String toMd5(byte[] bytes) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] md = digest.digest(bytes);
			char[] str = new char[md.length * 2];
			int k = 0;
			for (int i = 0; i < md.length; i++) {
				// Bytes are signed, so >>> 4 and the 0xf mask pick the high nibble: byte -85
				// (0xab) gives 'a' here and 'b' on the next line.
				str[k++] = HEX_DIGITS[(md[i] >>> 4) & 0xf];
				str[k++] = HEX_DIGITS[md[i] & 0xf];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
}
