/*
 * Computes a file's MD5 digest as a 32-character lowercase hex string by streaming the file in 2
 * KB chunks. It returns null when opening, reading or hashing fails.
 */
package com.elnolio.commonapp.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class MD5FileUtil {

	/**
	 * Indexed by a 4-bit value to give its lowercase hex character.
	 */
	static char hexdigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
			'9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String getMD5(File file) {

		FileInputStream fileInputStream = null;

		try {

			MessageDigest MD5 = MessageDigest.getInstance("MD5");

			fileInputStream = new FileInputStream(file);

			byte[] buffer = new byte[2048];

			int length = -1;

			while ((length = fileInputStream.read(buffer)) != -1) {

				MD5.update(buffer, 0, length);

			}

			return byteToHexString(MD5.digest());

		} catch (Exception e) {

			e.printStackTrace();

			return null;

		} finally {

			try {

				if (fileInputStream != null) {
					fileInputStream.close();
				}

			} catch (IOException e) {

				e.printStackTrace();

			}

		}

	}

	/**
	 * Reads exactly the first 16 bytes, the length of an MD5 digest; a shorter array throws.
	 */
	private static String byteToHexString(byte[] tmp) {

		String s;
		// 用字节表示就是 16 个字节
		char str[] = new char[16 * 2]; // 每个字节用 16 进制表示的话，使用两个字符，
										// 所以表示成 16 进制需要 32 个字符
		int k = 0; // 表示转换结果中对应的字符位置
		for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5 的每一个字节
										// 转换成 16 进制字符的转换
			byte byte0 = tmp[i]; // 取第 i 个字节
			// Example: byte 0xAB is -85 and widens to 0xFFFFFFAB. Shifting and masking give 0xA,
			// so 'a', and the next line gives 'b'.
			str[k++] = hexdigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换,
														// >>>
														// 为逻辑右移，将符号位一起右移
			str[k++] = hexdigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
		}
		s = new String(str); // 换后的结果转换为字符串

		return s;

	}
}
