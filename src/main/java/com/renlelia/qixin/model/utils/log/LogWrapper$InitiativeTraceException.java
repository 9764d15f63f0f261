package com.renlelia.qixin.model.utils.log;

/**
 * Distinct type marking reports sent through reportDeveloperTrace.
 */
final class LogWrapper$InitiativeTraceException extends Exception {
    public LogWrapper$InitiativeTraceException() {
    }

    public LogWrapper$InitiativeTraceException(String detailMessage) {
        super(detailMessage);
    }
}
