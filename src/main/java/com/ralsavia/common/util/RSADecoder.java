/*
 * Reads the modulus and private exponent once, builds the private key and fixes the block size in
 * the constructor. rsaDecryptFromFile slices the ciphertext into blocks of that size and decrypts
 * each one with doFinal on a single Cipher. The plaintext bytes are joined before decoding as
 * UTF-8, so a multibyte character split across two blocks still decodes.
 */
package com.ralsavia.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.apache.commons.io.FileUtils;

/**
 * RSA 解密.<br/>
 * 模数与私钥指数各存于一个文件（十进制整数）；密文文件为 RSA/ECB/PKCS1Padding 加密的分块依次相连，
 * 每块长度为密钥字节数，解密后为 UTF-8 文本。
 */
public class RSADecoder {

	private final PrivateKey key;

	/** 密钥字节数，即每个密文块的长度. */
	private final int blockSize;

	/**
	 * @param modulusFile 模数文件
	 * @param privateExponentFile 私钥指数文件
	 * @throws Exception 读取文件或构造密钥失败
	 */
	public RSADecoder(String modulusFile, String privateExponentFile)
			throws Exception {
		BigInteger modulus = readInteger(modulusFile);
		BigInteger exponent = readInteger(privateExponentFile);
		this.key = KeyFactory.getInstance("RSA").generatePrivate(
				new RSAPrivateKeySpec(modulus, exponent));
		// The block size rounds the modulus bit length up to whole bytes; a 1024-bit modulus gives
		// (1024+7)/8 = 128, and a 1023-bit one also gives 128.
		this.blockSize = (modulus.bitLength() + 7) / 8;
	}

	private static BigInteger readInteger(String file) throws Exception {
		// trim drops a trailing newline before parsing; any other non-digit text makes the
		// BigInteger constructor throw.
		return new BigInteger(FileUtils.readFileToString(new File(file),
				StandardCharsets.US_ASCII).trim());
	}

	/**
	 * 解密文件.
	 * 
	 * @param file 密文文件
	 * @return 明文
	 * @throws Exception 读取或解密失败
	 */
	public String rsaDecryptFromFile(String file) throws Exception {
		byte[] data = FileUtils.readFileToByteArray(new File(file));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += blockSize) {
			// doFinal resets the cipher, so the same instance serves every block; a 256-byte file
			// with 128-byte blocks is decrypted as [0,128) and [128,256).
			out.write(cipher.doFinal(Arrays.copyOfRange(data, i,
					Math.min(i + blockSize, data.length))));
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
