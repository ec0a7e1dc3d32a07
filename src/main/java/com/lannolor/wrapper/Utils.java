package com.lannolor.wrapper;

/**
 * Helpers of the wrapper.
 */
public final class Utils {

	private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Decodes Base64 text (RFC 4648 alphabet, '=' padding); characters outside the
	 * alphabet, such as line breaks, are skipped.
	 */
	public static byte[] decodeBase64(String data) {
		byte[] out = new byte[data.length() * 3 / 4];
		int len = 0;
		int bits = 0;
		int count = 0;
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			if (c == '=') {
				break;
			}
			int v = BASE64.indexOf(c);
			if (v < 0) {
				continue;
			}
			bits = (bits << 6) | v;
			count += 6;
			if (count >= 8) {
				count -= 8;
				out[len++] = (byte) (bits >> count);
			}
		}
		byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}
}
