/*
 * Decrypts Base64-encoded AES-CBC ciphertext with a Base64-encoded key, strips the trailing
 * padding through PaddingUtils.unpad and returns the plaintext as UTF-8; any failure surfaces as
 * an AesException.
 */
package com.renlelia.qixin.utils;

import android.util.Base64;

import com.renlelia.qixin.exception.AesException;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	private static Charset utf8Charset = Charset.forName("UTF-8");

	public static String decrypt(String base64EncryptedData, String base64EncodedAESKey) throws AesException {
		try {
			byte[] aeskey = decodeBase64(base64EncodedAESKey);
			SecretKeySpec key = new SecretKeySpec(aeskey, "AES");
			// NoPadding means doFinal also returns the padding bytes, so unpad removes them below;
			// the decoded ciphertext length must be a multiple of 16.
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			// The IV is the first 16 bytes of the key
			IvParameterSpec iv = new IvParameterSpec(aeskey, 0, 16);
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			byte[] plainBytes = cipher.doFinal(decodeBase64(base64EncryptedData));
			byte[] unPaddedPlainBytes = PaddingUtils.unpad(plainBytes);
			return new String(unPaddedPlainBytes, utf8Charset);
		} catch (Exception e) {
			e.printStackTrace();
			// Bad Base64, a key of the wrong length and an unaligned ciphertext all end up here
			// with the same fixed message.
			throw new AesException(AesException.decryptErrorMessage);
		}
	}

	private static byte[] decodeBase64(String base64EncodedString) {
		return Base64.decode(base64EncodedString, Base64.DEFAULT);
	}
}
