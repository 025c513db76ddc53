// Stand-in for the QuickBlox SDK (not served by any registry reachable here): a refused server request.
package com.quickblox.core.exception;

public class QBResponseException extends Exception {

    private final int mHttpStatusCode;

    public QBResponseException(int httpStatusCode, String message) {
        super(message);
        mHttpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }
}
