/*
 * Encrypts text for the game server with AES under a fixed key and IV, and bytesToHex turns the
 * cipher bytes into lowercase hex, two digits per byte. encrypt fills the text out with spaces to
 * whole cipher blocks, since the default transformation does no padding of its own; the spaces are
 * added with any other transformation too.
 */
package com.obvono.lib;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MCrypt {
	// Placeholders: the game server's own key and IV go here.
	public static final String SECRET_KEY = "0123456789abcdef";
	public static final String IV = "fedcba9876543210";

	private final String transformation;

	public MCrypt() {
		this("AES/CBC/NoPadding");
	}

	public MCrypt(String transformation) {
		this.transformation = transformation;
	}

	public byte[] encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));

		// NoPadding needs whole blocks: the text is padded with spaces, which the server trims.
		byte[] plain = text.getBytes(StandardCharsets.UTF_8);
		int blockSize = cipher.getBlockSize();
		// Rounds the length up to whole blocks: with 16-byte blocks, 20 bytes give (20 + 15) / 16
		// * 16 = 32, while 16 bytes stay 16.
		int padded = (plain.length + blockSize - 1) / blockSize * blockSize;
		byte[] block = Arrays.copyOf(plain, padded);
		Arrays.fill(block, plain.length, padded, (byte) ' ');
		return cipher.doFinal(block);
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
