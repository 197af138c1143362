/*
 * Holds one control reply, either parsed or built locally: the command name, error code, sequence
 * number and parameters. The error codes are an enum that maps to and from their numeric wire
 * values.
 */
package com.priveria.shc.xmpp;

import unnamed.RequestParams;

public final class XmppControlResponse {
    public String command = null;
    public XmppControlErrorNumber errorNumber = null;
    public RequestParams params = null;
    public Integer sequenceNumber = null;

    /**
     * Leaves command and errorNumber null for the parser to fill in.
     */
    public XmppControlResponse() {
        this.params = new RequestParams();
        this.sequenceNumber = null;
    }

    /**
     * timedOut true gives the timeout error (500) and false gives the cancel error (600). Used for
     * replies made without the device.
     */
    protected XmppControlResponse(String cmd, Integer sequenceNumber, boolean timedOut) {
        this.command = cmd;
        if (timedOut) {
            this.errorNumber = XmppControlErrorNumber.XmppControlErrorTimeout;
        } else {
            this.errorNumber = XmppControlErrorNumber.XmppControlErrorCancel;
        }
        this.sequenceNumber = sequenceNumber;
        this.params = new RequestParams();
    }

    public final String toString() {
        // The error is printed as its number; a null sequenceNumber prints as the text null under
        // %d.
        return String.format("response = {cmd:%s, err:%d, seq:%d, params:%s}", this.command, Integer.valueOf(this.errorNumber.mErrorNumber), this.sequenceNumber, this.params.toString());
    }

    public enum XmppControlErrorNumber {
        XmppControlErrorNone(0),
        XmppControlErrorSyntax(100),
        XmppControlErrorUnexpected(101),
        XmppControlErrorPermissionDenied(200),
        XmppControlErrorCommandNotFound(300),
        XmppControlErrorInvalidCommandMode(301),
        XmppControlErrorMoreParameter(302),
        XmppControlErrorResourceNotFound(400),
        XmppControlErrorResourceBusy(401),
        XmppControlErrorTimeout(500),
        XmppControlErrorCancel(600);
        
        /**
         * Package-visible so that XmppControlService can read and log the number.
         */
        int mErrorNumber = 0;

        private XmppControlErrorNumber(int errorNumber) {
            this.mErrorNumber = errorNumber;
        }

        /**
         * Scans the values in order; a number with no entry, such as 102, yields null.
         */
        public static XmppControlErrorNumber fromNumber(int number) {
            for (XmppControlErrorNumber value : values()) {
                if (value.mErrorNumber == number) {
                    return value;
                }
            }
            return null;
        }
    }
}
