/*
 * Wraps an IabResult in a checked exception so a billing failure carries both a response code and
 * a message. Every constructor ends in the (IabResult, Exception) one, which uses the result's
 * message as the exception message.
 */
package com.evtero.fexplorer.kan;

public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response_code, String message) {
        this(new IabResult(response_code, message));
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response_code, String message, Exception cause) {
        this(new IabResult(response_code, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
