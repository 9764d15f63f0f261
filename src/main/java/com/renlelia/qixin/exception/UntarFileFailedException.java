/*
 * Extends Throwable directly with an optional message, so catch (Exception) blocks do not catch
 * it.
 */
package com.renlelia.qixin.exception;

public class UntarFileFailedException extends Throwable {
    public UntarFileFailedException() {
    }

    public UntarFileFailedException(String detailMessage) {
        super(detailMessage);
    }
}
