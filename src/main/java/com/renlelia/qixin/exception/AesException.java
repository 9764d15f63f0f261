/*
 * Checked exception for AES failures; the two static strings supply ready messages for encrypt and
 * decrypt errors.
 */
package com.renlelia.qixin.exception;

public class AesException extends Exception {
    public static String encryptErrorMessage = "encrypt AES error";
    public static String decryptErrorMessage = "decrypt AES error";

    public AesException() {
        super();
    }

    public AesException(String message) {
        super(message);
    }
}
