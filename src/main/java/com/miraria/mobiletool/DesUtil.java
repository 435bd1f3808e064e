package com.miraria.mobiletool;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Passwords are sent DES-encrypted: DES/ECB/PKCS5Padding with the first 8 bytes of
 * CommonConfig.sDesKEY, as Base64.
 */
public class DesUtil {

	/** The encrypted value, or "" on failure. */
	public static String encodeDESValue(String value) {
		try {
			DESKeySpec spec = new DESKeySpec(com.ixrinix.CommonConfig.sDesKEY.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
			return Base64.encode(cipher.doFinal(value.getBytes("UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}
}
