/*
 * Encrypts a string with a fixed embedded RSA public key and returns the ciphertext as Base64
 * text. encode builds the key through getPubKey on each call, then runs a PKCS#1-padded RSA cipher
 * over the text's bytes.
 */
package com.dorvozo.freight.driver.security;

import Decoder.BASE64Decoder;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAHelper {
 	private static final String PUBLIC_KEY_STR=
 			"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuzMtCRpmx7VVdx9S9ILxZ1rmq0QPfmn9cWVjeV43gcazjTEad8KhUcw6q3Nx2+2fj/s6irsakVDtHivQq/wIGa5uPOlQ2xclHF+dKinJ3iTbFiJtjBmmM7jKev3Wl6nXW0tJJZSsVf7lFxeb1xJ+c1v3y7W1uooceTxXtmMzF/QIDAQAB";
 	
 	/**
 	 * RSA加密
 	 * @param word 待加密的文本
 	 * @return Base64 编码的密文，失败时为 null
 	 */
	@SuppressLint("TrulyRandom")
	public static String encode(String word) {
		// Stays null when any step throws, such as input longer than one PKCS#1 block of this key
		// allows, so callers get null rather than an exception.
		String result = null;
		try {
			// getBytes with no argument uses the platform default charset.
			byte[] plainText = word.getBytes();
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			// 编码前设定编码方式及密钥
			cipher.init(Cipher.ENCRYPT_MODE, getPubKey());// 传公钥加密，传私钥则解密。
			// 传编码数据
			byte[] enBytes = cipher.doFinal(plainText);
			// 返回
			result = Base64.byteArrayToBase64String(enBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private static PublicKey getPubKey() throws IOException,
			InvalidKeySpecException, NoSuchAlgorithmException {
		PublicKey pubKey;
		// The constant is Base64 of an X.509 SubjectPublicKeyInfo, the form this spec type
		// expects.
		X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(
				new BASE64Decoder().decodeBuffer(PUBLIC_KEY_STR));
		// RSA非对称加密算法
		KeyFactory keyFactory;
		keyFactory = KeyFactory.getInstance("RSA");
		// 取公钥匙对象
		pubKey = keyFactory.generatePublic(bobPubKeySpec);
		return pubKey;
	} 
}
