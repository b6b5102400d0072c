/*
 * Static helpers shared by the client: JSON conversion through one shared Gson, printf-style
 * formatting to stdout or to a String, uppercase hex encoding, RC4 encryption and decryption,
 * SHA-1 digests, and Android Base64. The SHA-1 string methods chain into the hex encoder. The
 * crypto, digest and Base64 methods catch their own exceptions and return null instead of
 * throwing, so callers must check for null.
 */
package com.calmeto.smartclient.utils;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Type;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Misc {

	/**
	 * Every date field is written and parsed in this one pattern, so any JSON exchanged through
	 * obj2json and json2type must use it too.
	 */
	public static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	
	public static final String obj2json(Object obj) {

		return Misc.gson.toJson(obj);
	}
	
	@SuppressWarnings("unchecked")
	public static final <T> T json2type(String json, Type type) {
		
		return (T)gson.fromJson(json, type);
	}
	
	private static final PrintStream out = new PrintStream(System.out);
	
	public static final void printf(String fmt, Object ... args) {

		out.printf(fmt, args);
	}
	
	public static final String printf2Str(String fmt, Object ... args) {
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bos);
		ps.printf(fmt, args);
		
		return bos.toString();
	}
	
	/**
	 * Each byte becomes exactly two uppercase hex digits, including negative bytes, so {0x0A,
	 * (byte)0xFF} gives "0AFF" and the output is always twice the input length.
	 */
	public static final String byte2HexStr(byte[] by) {
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bos);
		
		for (int i = 0; i < by.length; i++) {
			ps.printf("%02X", by[i]);
		}

		return bos.toString();
	}
	
	public static final byte[] rc4enc(byte[] key, byte[] org) {
		
		return rc4enc(key, org, 0, org.length);
	}
	
	/**
	 * Encrypts only org[ofst, ofst+len) with a fresh RC4 cipher per call, so no stream state
	 * carries over between calls. Because RC4 is symmetric, rc4dec with the same key gives the
	 * input back. On any failure the error is printed and null is returned.
	 */
	public static final byte[] rc4enc(byte[] key, byte[] org, int ofst, int len) {
		
		byte[] ret = null;
		
		try {
			
			Key rc4Key = new SecretKeySpec(key, "RC4");
			Cipher cip = Cipher.getInstance("RC4");
			
			cip.init(Cipher.ENCRYPT_MODE, rc4Key);
			ret = cip.doFinal(org, ofst, len);
		} catch (Exception ex) {

			printf("call RC4-enc function failed: %s", ex.toString());
		}

		return ret;
	}
	
	public static final byte[] rc4dec(byte[] key, byte[] crypto) {

		return rc4dec(key, crypto, 0, crypto.length);
	}
	
	public static final byte[] rc4dec(byte[] key, byte[] crypto, int ofst, int len) {
		
		byte[] ret = null;
		
		try {
			
			Key rc4Key = new SecretKeySpec(key, "RC4");
			Cipher cip = Cipher.getInstance("RC4");
			
			cip.init(Cipher.DECRYPT_MODE, rc4Key);
			ret = cip.doFinal(crypto, ofst, len);
		} catch (Exception ex) {

			printf("call RC4-dec function failed: %s", ex.toString());
		}

		return ret;
	}
	
	public static final byte[] sha1(byte[] by) {
		
		byte[] ret = null;
		
		try {
			
			// A missing algorithm or other failure is printed and null is returned.
			MessageDigest sha1Digest = MessageDigest.getInstance("SHA-1");
			ret = sha1Digest.digest(by);
		} catch (Exception ex) {

			printf("call SHA-1 function failed: %s", ex.toString());
		}
		
		return ret;
	}
	
	public static final String sha1StrUpperCase(byte[] by) {
		
		return byte2HexStr(sha1(by));
	}
	
	public static final String sha1StrLowerCase(byte[] by) {
		
		String ret = byte2HexStr(sha1(by));
		
		if (null != ret) {
			
			ret = ret.toLowerCase();
		}
		
		return ret;
	}

	public static final String base64enc(byte[] by) {

		String ret = null;

		try {

			// Base64.DEFAULT adds line breaks to the output, so the result may end with a newline.
			ret = Base64.encodeToString(by, Base64.DEFAULT);
		} catch (Exception ex) {
			;
		}

		return ret;
	}

	public static final byte[] base64dec(String str) {

		byte[] ret = null;

		try {
			
			// The string is turned into bytes with the platform default charset, and a null or
			// malformed input makes the method return null.
			ret = Base64.decode(str.getBytes(), Base64.DEFAULT);
		} catch (Exception ex) {
			;
		}
		
		return ret;
	}
}
