/*
 * Encrypts strings with DES and returns the ciphertext as lowercase hex. A single lazily created
 * instance keyed from defaultKey holds the encrypt and decrypt ciphers, both initialised in the
 * constructor. encrypt turns the string's default-charset bytes into ciphertext through process,
 * then hex-encodes it with bytesToHex.
 */
package com.renlelia.qixin.utils;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

	private static String defaultKey = "DES_KEY_PLACEHOLDER";
	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;
	private static DesCipher instance = null;

	/**
	 * Both ciphers use the same 8-byte key from buildKey.
	 */
	private DesCipher(String keyString)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException {
		super();
		Key key = buildKey(keyString.getBytes());
		this.encryptCipher = Cipher.getInstance("DES");
		this.encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		this.decryptCipher = Cipher.getInstance("DES");
		this.decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	public static DesCipher getInstance() throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		// Created on first call only; later calls return the same object.
		if (instance == null) {
			instance = new DesCipher(defaultKey);
		}
		return instance;
	}

	private static String bytesToHex(byte[] b) {
		StringBuffer hexString = new StringBuffer(b.length * 2);
		for (int i = 0, length = b.length; i < length; i++) {
			int j = b[i];
			// map signed byte to 0..255
			while (j < 0)
				j += 256;
			// Pads to two digits so each byte gives exactly two characters; for example 10 becomes
			// "0a" and -1 becomes 255, "ff".
			if (j < 16) {
				hexString.append("0");
			}
			hexString.append(Integer.toString(j, 16));
		}
		return hexString.toString();
	}

	private byte[] process(byte[] info) throws BadPaddingException,
			IllegalBlockSizeException {
		return encryptCipher.doFinal(info);
	}

	public String encrypt(String data) throws BadPaddingException,
			IllegalBlockSizeException {
		return bytesToHex(process(data.getBytes()));
	}

	// DES needs an 8-byte key: truncate longer input, zero-pad shorter input
	private Key buildKey(byte[] keyByte) {
		byte[] buildKeyByte = new byte[8];

		// Copies at most 8 bytes; a 5-byte key, for example, keeps its 5 bytes followed by 3 zero
		// bytes.
		for (int j = 0; (j < keyByte.length) && (j < buildKeyByte.length); j++) {
			buildKeyByte[j] = keyByte[j];
		}
		return new SecretKeySpec(buildKeyByte, "DES");
	}

}
