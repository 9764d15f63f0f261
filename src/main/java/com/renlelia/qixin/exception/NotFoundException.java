/*
 * Extends Throwable directly, so catch blocks for Exception do not catch it.
 */
package com.renlelia.qixin.exception;

public class NotFoundException extends Throwable {
    public NotFoundException() {
    }

    public NotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
