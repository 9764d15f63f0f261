/*
 * Removes trailing block padding from decrypted bytes for AesCipher.
 */
package com.renlelia.qixin.utils;

import java.nio.charset.Charset;
import java.util.Arrays;

class PaddingUtils {
	static Charset utf8Charset = Charset.forName("utf-8");
	static int blockSize = 16;

	static byte[] unpad(byte[] src) {
		// 去掉补位字符串
		//  pkcs7 补码规则：在数据块末尾补 N 个字节，字节值都是 N ，刚好填满整个块，如果最后一块刚好满16个字节时，也要填充一块数据 。
		byte pad = src[src.length-1];
		// A last byte of 0x05 drops five bytes; values outside 1 to 16, including negative signed
		// bytes, drop nothing.
		if (pad < 1 || pad > 16) {
			pad = 0;
		}
		return Arrays.copyOfRange(src, 0, src.length - pad);
	}
}
