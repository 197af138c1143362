/*
 * Tracks one control request sent to a device until a reply, a cancel or a timeout ends it.
 * connect() moves the state from None to Connecting and starts a ConnectionTask, a TimedWorker
 * that wakes once a second until it is cancelled or times out. The task's status reaches
 * TaskResultCallback, which builds a local cancel or timeout reply and passes it to complete().
 * The service also calls complete() with the real reply, and complete() stops the task and hands a
 * response to the handler at most once, because the handler is cleared after use.
 */
package com.priveria.shc.xmpp;

import unnamed.Callbacks;
import unnamed.ControlRequest;
import unnamed.LogManager;
import unnamed.ResponseCallback;
import unnamed.ResultCallback;
import unnamed.TimedWorker;

public class XmppControlConnection {
    public static final String logTag = "XmppControlConnection";

    private ControlRequest request;
    /**
     * Set by the service after connect(); it is called only when the task times out.
     */
    Callbacks.CompletionCallback listener;
    XmppControlConnectionState state;
    private ConnectionTask task;
    private ResponseCallback responseHandler;
    /**
     * 0 keeps the TimedWorker's own timeout; a positive value takes effect only if set before
     * connect().
     */
    public int timeout;
    /**
     * Stays 0 until connect() stores the number the service assigned, which the service also uses
     * as the map key.
     */
    public Integer sequenceNumber;

    final class TaskResultCallback implements ResultCallback<String> {
        TaskResultCallback() {
        }

        /**
         * Statuses 200 and 202 become a cancel reply unless the service has already marked the
         * connection Finish on a real reply. Status 203 becomes a timeout reply followed by the
         * listener call. No reply is built once task is null, and both cancel() and complete() set
         * it to null.
         */
        public final void onFinished(int errorStatus) {
            switch (errorStatus) {
                case 200:
                case 202:
                    if (XmppControlConnection.this.state != XmppControlConnectionState.Finish) {
                        XmppControlConnection.this.state = XmppControlConnectionState.Cancel;
                        if (XmppControlConnection.this.task != null) {
                            LogManager.onLogStart();
                            XmppControlConnection.this.complete(new XmppControlResponse(XmppControlConnection.this.request.name, XmppControlConnection.this.sequenceNumber, false));
                            return;
                        }
                        return;
                    }
                    return;
                case 203:
                    XmppControlConnection.this.state = XmppControlConnectionState.Timeout;
                    if (XmppControlConnection.this.task != null) {
                        LogManager.onLogStart();
                        XmppControlConnection.this.complete(new XmppControlResponse(XmppControlConnection.this.request.name, XmppControlConnection.this.sequenceNumber, true));
                        if (XmppControlConnection.this.listener != null) {
                            XmppControlConnection.this.listener.onComplete();
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    final class ConnectionTask extends TimedWorker {
        public ConnectionTask(ResultCallback<String> handler) {
            super(handler);
        }

        public final void onBegin() {
        }

        public final int doWork() {
            try {
                do {
                    // Cancellation is checked only after each one-second sleep, so it can take up
                    // to a second to be noticed, and the timeout is checked at the same step.
                    Thread.sleep(1000);
                    if (this.cancelled) {
                        return 202;
                    }
                } while (!isTimedOut());
                return 203;
            } catch (InterruptedException e) {
                // Interrupts and other errors report the cancel status, not the timeout status.
                return 202;
            } catch (Exception e2) {
                e2.printStackTrace();
                return 202;
            }
        }

        public final void onTimedOut() {
        }

        public final void onStopped() {
        }

        public final Object onComplete(int errorStatus) {
            return null;
        }
    }

    public XmppControlConnection(ControlRequest request, ResponseCallback handler) {
        this.request = null;
        this.state = null;
        this.responseHandler = null;
        this.task = null;
        this.listener = null;
        this.timeout = 0;
        this.sequenceNumber = Integer.valueOf(0);
        this.request = request;
        this.state = XmppControlConnectionState.None;
        this.responseHandler = handler;
    }

    /**
     * Allowed only from None, so each connection runs at most one task; later calls return false
     * and change nothing.
     */
    public final boolean connect(int seqNumber) {
        if (this.state != XmppControlConnectionState.None) {
            return false;
        }
        this.sequenceNumber = Integer.valueOf(seqNumber);
        this.state = XmppControlConnectionState.Connecting;
        this.task = new ConnectionTask(new TaskResultCallback());
        if (this.timeout > 0) {
            this.task.setTimeout(this.timeout);
        }
        this.task.start();
        return true;
    }

    /**
     * Stops the task without a reply; setting task to null also stops a later task callback from
     * building one.
     */
    public final void cancel() {
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
    }

    /**
     * A null response is logged and rejected with false. Otherwise the task is stopped first and
     * the handler is cleared after its call, so a second complete() still returns true but
     * delivers nothing.
     */
    public final boolean complete(XmppControlResponse response) {
        if (response == null) {
            LogManager.onLogStart();
            return false;
        }
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
        if (this.responseHandler != null) {
            this.responseHandler.onResponse(response);
            this.responseHandler = null;
        }
        return true;
    }

    public enum XmppControlConnectionState {
        None,
        Connecting,
        Timeout,
        Cancel,
        Finish
    }
}
