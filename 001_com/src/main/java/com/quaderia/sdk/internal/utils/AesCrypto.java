/*
 * Encrypts and decrypts with AES in CBC mode and PKCS5 padding, keyed by the UTF-8 bytes of a
 * string, which AES accepts only at 16, 24 or 32 bytes. encrypt puts a fresh random IV in front of
 * each ciphertext, and decrypt reads it back from there, so encrypt's output is decrypt's input
 * under the same key. Crypto failures give null instead of an exception.
 */
package com.quaderia.sdk.internal.utils;

import com.quaderia.sdk.internal.log.Logger;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto {

	// Input is the 16 byte IV followed by the ciphertext
	public static byte[] decrypt(final byte[] input, final String key) {
		try {
			byte[] raw = key.getBytes("UTF-8");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			byte[] iv = new byte[16];
			// Input must hold at least the 16 IV bytes, or arraycopy throws an exception that is
			// not caught here.
			System.arraycopy(input, 0, iv, 0, iv.length);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			os.write(input, iv.length, input.length - iv.length);
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
			return cipher.doFinal(os.toByteArray());
		} catch (GeneralSecurityException e) {
			return null;
		} catch (final UnsupportedEncodingException e) {
			return null;
		}
	}

	// Output is a random 16 byte IV followed by the ciphertext
	public static byte[] encrypt(final String input, final String key) {
		try {
			byte[] raw = key.getBytes("UTF-8");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			SecureRandom random = new SecureRandom();
			byte iv[] = new byte[16];
			// A new IV per call makes two encryptions of one text differ; e.g. 5 UTF-8 bytes pad
			// to one 16 byte block, giving 32 bytes out.
			random.nextBytes(iv);
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
			byte[] output = cipher.doFinal(input.getBytes("UTF-8"));
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			stream.write(iv);
			stream.write(output);
			stream.close();
			return stream.toByteArray();
		} catch (Exception e) {
			Logger.debug("Unable to encrypt stream!");
			Logger.debug(e.toString());
		}
		return null;
	}
}
