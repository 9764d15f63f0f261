/*
 * Computes message digests of files and renders them as lowercase hex. fileDigest and
 * fileDigestHex stream a file through a MessageDigest in fixed-size chunks. combinedHash reads the
 * file twice, once for SHA-1 and once for MD5, joins the two raw digests with concat and hashes
 * that buffer with the caller's algorithm. Read failures are printed and reported as null, or as
 * an empty string from combinedHash.
 */
package com.renlelia.qixin.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    private static final String className = DigestUtils.class.getSimpleName();

    /**
     * Index i holds the character for nibble value i, so toHex always emits lowercase digits.
     */
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * The 20-byte SHA-1 digest followed by the 16-byte MD5 digest gives 36 bytes, and only those
     * 36 bytes are fed to the chosen algorithm.
     */
    public static String combinedHash(String fileName, String algorithm) {
        byte[] shaDigest = fileDigest(fileName, "SHA-1");//160 bit
        byte[] mdDigest = fileDigest(fileName, "MD5");//128 bit
        if (shaDigest == null || mdDigest == null) {
            return "";
        }
        byte[] combinedDigest = concat(shaDigest, mdDigest);//288 bit

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(algorithm);
            md.update(combinedDigest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] digest = md.digest();
        return toHex(digest);
    }


    /**
     * Returns the raw digest, or null when the algorithm is unavailable or the file can't be
     * opened or read. The stream is closed in finally on both paths, and the file is read in 1 MiB
     * chunks.
     */
    public static byte[] fileDigest(String fileName, String algorithm) {
        MessageDigest md = null;
        InputStream fis = null;
        try {
            md = MessageDigest.getInstance(algorithm);
            fis = new FileInputStream(fileName);
            byte[] buffer = new byte[1048576];
            int len;
            while ((len = fis.read(buffer)) > 0) {
                // Only the len bytes actually read are hashed, so a short final chunk doesn't mix
                // in leftover bytes from the previous read.
                md.update(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return md.digest();
    }


    /**
     * Streams the file like fileDigest, but with an 8 KiB buffer, and returns the hex form;
     * returns null on the same failures.
     */
    public static String fileDigestHex(String fileName, String algorithm) {
        MessageDigest md = null;
        InputStream fis = null;
        try {
            md = MessageDigest.getInstance(algorithm);
            fis = new FileInputStream(fileName);
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = fis.read(buffer)) > 0) {
                md.update(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return toHex(md.digest());
    }

    /**
     * Writes each byte as two characters, high nibble first. Masking with 0xF0 before the unsigned
     * shift stops negative bytes from sign-extending: byte 0xA5 gives (0xA5 & 0xF0) >>> 4 = 10,
     * which is 'a', then 0x5, which is '5'.
     */
    public static String toHex(byte[] bytes) {
        int nLen = bytes.length;
        // create char buffer to hold hex
        StringBuilder hexDigits = new StringBuilder(2 * nLen);
        for (int nByte = 0; nByte < nLen; nByte++) {
            hexDigits.append(HEX_DIGITS[(bytes[nByte] & 0xF0) >>> 4]);
            hexDigits.append(HEX_DIGITS[bytes[nByte] & 0x0F]);
        }

        return hexDigits.toString();
    }

    /**
     * The result is a followed by b. For lengths 20 and 16 it holds 36 bytes, and b starts at
     * index 20.
     */
    public static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
