/*
 * Checked exception that carries an optional detail message and no other state.
 */
package com.renlelia.qixin.exception;

public class JeHttpException extends Exception {

    public JeHttpException() {
        super();
    }

    public JeHttpException(String message) {
        super(message);
    }

}
