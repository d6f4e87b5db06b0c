package com.BravoZa.boinradio.base;

import java.io.IOException;

/**
 * Base64 (standard alphabet, padded) for the "alldata" field of every request and answer.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String s) throws IOException {
		try {
			return java.util.Base64.getDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException("bad Base64 input", e);
		}
	}

}
