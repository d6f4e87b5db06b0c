/*
 * Holds DES, which turns request JSON bytes into ciphertext and answer ciphertext back into UTF-8
 * text, using DES in ECB mode with PKCS5 padding under one fixed eight-byte key.
 */
package com.BravoZa.boinradio.base;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * String helpers; DES wraps the JSON of every request and answer (one key, shared with the server).
 */
public class StringUtils {

	public static class DES {

		private static final byte[] KEY = "boinradi".getBytes(StandardCharsets.UTF_8);

		/**
		 * Padding makes the output the next multiple of 8 bytes: 13 bytes give 16, and 16 give 24.
		 */
		public static byte[] encrypt(byte[] data) {
			try {
				return cipher(Cipher.ENCRYPT_MODE).doFinal(data);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException("DES encryption failed", e);
			}
		}

		public static String decrypt(byte[] data) {
			try {
				return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
			} catch (GeneralSecurityException e) {
				// A wrong length or bad padding comes out as this unchecked exception, not as
				// IOException.
				throw new IllegalArgumentException("DES decryption failed", e);
			}
		}

		private static Cipher cipher(int mode) throws GeneralSecurityException {
			// A new Cipher per call, since a Cipher keeps state between init and doFinal.
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(KEY, "DES"));
			return cipher;
		}

	}

}
