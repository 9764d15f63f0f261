/*
 * Checked exception built from either a detail message or a wrapped cause, with nothing else
 * added.
 */
package com.renlelia.qixin.exception;

public class NoPermissionException extends Exception {
    public NoPermissionException(String detailMessage) {
        super(detailMessage);
    }

    public NoPermissionException(Throwable throwable) {
        super(throwable);
    }
}
