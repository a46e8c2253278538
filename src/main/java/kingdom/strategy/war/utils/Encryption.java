/*
 * Provides AES helpers using the fixed 16-byte key in raw, plus conversion between bytes and
 * lowercase hex. The String overloads encrypt UTF-8 text to hex and decrypt hex back to text.
 * Errors return null instead of throwing.
 */
package kingdom.strategy.war.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {
	public static final byte[] raw = new byte[] { 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B,
			0x0C, 0x0D, 0x0E, 0x0F };

	/**
	 * Writes two hex digits per byte, zero-padded: byte 0x0A gives "0a", byte -1 gives "ff".
	 */
	public static String hexToString(byte[] data) {
		StringBuffer buf = new StringBuffer(data.length * 2);

		for (int i = 0; i < data.length; i++) {
			if (((int) data[i] & 0xff) < 0x10)
				buf.append("0");

			buf.append(Long.toString((int) data[i] & 0xff, 16));
		}
		return buf.toString();
	}

	/**
	 * Reads pairs of hex digits, for example "0a1f" becomes {10, 31}. An odd length throws on
	 * charAt(j + 1).
	 */
	public static byte[] stringToHex(String data) {
		byte[] byteData = new byte[data.length() / 2];

		for (int j = 0; j < data.length(); j += 2)

			byteData[j / 2] = (byte) ((Integer.parseInt(Character.toString(data.charAt(j + 1)), 16))
					+ (16 * Integer.parseInt(Character.toString(data.charAt(j)), 16)));

		return byteData;
	}

	public static byte[] encrypt(final byte[] raw, final byte[] clear) {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			// Plain "AES" uses the provider's default mode and padding, so data must be decrypted
			// by the same provider that encrypted it.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] encrypted = cipher.doFinal(clear);
			return encrypted;
		} catch (Exception e) {
		}
		return null;
	}

	public static String encrypt(final byte[] raw, String value) {
		try {
			// Null is encrypted as the empty string. A null result from the byte encrypt makes
			// hexToString throw, which returns null here.
			if (value == null)
				value = "";
			value = Encryption.hexToString(Encryption.encrypt(raw, value.getBytes("UTF8")));
		} catch (Exception e) {
			value = null;
		}
		return value;
	}

	public static byte[] decrypt(final byte[] raw, final byte[] encrypted) {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			byte[] decrypted = cipher.doFinal(encrypted);
			return decrypted;
		} catch (Exception e) {
		}
		return null;
	}

	public static String decrypt(final byte[] raw, String value) {
		try {
			byte[] enc = Encryption.decrypt(raw, Encryption.stringToHex(value));
			// A null result from the byte decrypt makes this constructor throw, so bad input
			// yields null.
			value = new String(enc, "UTF8");
		} catch (Exception e) {
			value = null;
		}
		return value;
	}

}
