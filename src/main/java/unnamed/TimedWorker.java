/*
 * Runs a subclass's doWork on its own thread under a timeout and reports the outcome on the main
 * thread. run first posts a begin message. The main-thread handler calls onBegin and sets stopped,
 * which releases run's polling loop, so doWork always starts after onBegin. The outcome then
 * arrives as complete (1002), cancelled (1003) or timed out (1004). These call onComplete,
 * onStopped or onTimedOut, and the ResultCallback is invoked at most once because it is cleared
 * after use.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class TimedWorker<T> extends Thread {
    
	private static final String TAG = "ee";

	private long startTime;
    private ResultCallback<T> callback = null;
    /**
     * The default window is 15 000 ms, measured from startTime, which run resets when the thread
     * begins.
     */
    private int timeoutMs = 15 * 1000;
    private boolean started = false;
    public boolean cancelled = false;
    private boolean stopped = false;
    /**
     * The callback receives 200 on normal completion. The cancel and timeout paths overwrite this
     * with 202 and 203.
     */
    private int resultCode = 200;

    private TimedWorker() {
    }

    public TimedWorker(ResultCallback<T> callback) {
        this();
        this.callback = callback;
    }

    /**
     * Only drops a pending timeout message and sets the flag. The worker thread notices the flag
     * at its next checkCancelled and posts the cancelled message from there.
     */
    public final void cancel() {
        removeMessages();
    	cancelled = true;
    }

    public final void setTimeout(int ms) {
        
    	// After start(), this setter is ignored apart from a debug log. startTimer still
    	// overwrites the timeout regardless.
    	if (started) {
    		LogManager.logDebug();
    		return;
    	}
    	
        timeoutMs = ms;
    }

    public final boolean isTimedOut() {
    	// Remaining time is timeoutMs minus the elapsed milliseconds, cast to int. For example,
    	// timeoutMs 15000 with 15200 ms elapsed gives -200, which counts as timed out.
    	return (timeoutMs - (int) (System.currentTimeMillis() - startTime)) <= 0;    	
    }

    public final String getElapsedTime() {
        
    	// Before run sets startTime, the field is 0, so this returns the whole current epoch time
    	// in milliseconds.
    	String strElapseTime="0";
    	
        try {
        	strElapseTime = String.valueOf(System.currentTimeMillis() - startTime);
        } catch (Exception e) {
			e.printStackTrace();
			strElapseTime = "ERROR";
		}
        
        return strElapseTime;
    }
    
    public final int getElapsedSeconds() {
        
    	int nElapseTime = 0;
        
        try {
        	// The division is done in float and then truncated, so 2999 ms gives 2.999 and returns
        	// 2.
        	nElapseTime = (int)((System.currentTimeMillis() - startTime)/1000F);
        } catch (Exception e) {
			e.printStackTrace();
		}
        
        return nElapseTime;
    }
    
    /**
     * Restarts the timeout window from now with a new length. It may be called while the worker is
     * running.
     */
    public final synchronized void startTimer(int ms) {
    	startTime = System.currentTimeMillis();
        this.timeoutMs = ms;
    }
    
    @Override
    public final synchronized void start() {
    	
    	// A Thread can be started only once. The flag turns a second call into a logged no-op
    	// instead of an IllegalThreadStateException.
    	if (started) {
    		LogManager.logDebug();
    		return;
    	}
    	
    	started = true;
    	super.start();
    }
    
    @Override
    public final void run() {
    	
        // The timeout window starts here on the worker thread, not when start() was called.
        startTime = System.currentTimeMillis(); 
        
        // 1001: begin
        if (!checkCancelled() && !checkTimedOut()) {
        	sendMessage(1001);
       	}
        
        // Waits until onBegin has set stopped, or until a cancel or timeout happens. Each pass
        // sleeps 100 ms, plus 10 ms inside each check. If the begin message was skipped, cancelled
        // is already true and the loop is never entered.
        while(cancelled==!true && stopped==!true  ) {
        	
        	if (checkCancelled()) {
            
        		return;
            } else if (checkTimedOut()) {
                
            	return;
            } else {
                
            	try {            		
                	
                	Thread.sleep(100);                  	
                } catch (InterruptedException e) {
                    
                	// An interrupted sleep is treated the same as a cancel.
                	cancelled = true;
                    removeMessages();
                    sendMessage(1003);
                    return;
                } catch (Exception e) {
                    
                	e.printStackTrace();
                }
                
            }        	
        } 
        
        // Checked again because a cancel or the timeout may have arrived while the loop was
        // waiting for onBegin.
        if (checkCancelled() || checkTimedOut()) {
        	return;
        }
        
        int result;
        
        try {
        	
            result = doWork();
        } catch (InterruptedException e) {
        	
        	cancelled = true;
            // Any exception from doWork becomes result 202 and marks the worker cancelled. The
            // check below then posts the cancelled message instead of complete.
            result = 202;
            e.printStackTrace();
        } catch (Exception e) {
        	
        	cancelled = true;
            result = 202;
            e.printStackTrace();
        }        
        
        
		// doWork may also return 202 itself to take the cancelled path.
		if (result == 202) {
			
            cancelled = true;
        }
        
        if (checkCancelled() || checkTimedOut()) {
        	return;
        }
        
        // Drops any queued timeout message so that it cannot be handled after the completion
        // message.
        removeMessages();
        
        // 1002: complete, carrying the work result
        Message msg = new Message();
        msg.what = 1002;
        // The doWork result reaches onComplete only through arg1. The callback still receives
        // resultCode, which is 200 on this path.
        msg.arg1 = result;
        handler.sendMessage(msg);

    }
    
    protected abstract T onComplete(final int result);
    protected abstract void onTimedOut();
    protected abstract void onStopped();
    protected abstract int doWork() throws InterruptedException;
    protected abstract void onBegin();
    
    /**
     * Returns true and posts 1003 each time it is called while cancelled. Otherwise it sleeps 10
     * ms, so every call adds that delay.
     */
    private boolean checkCancelled() {
        
    	try {
    		
            if (cancelled) {
            	
                removeMessages();
                sendMessage(1003);
                return true;
            }
            Thread.sleep(10);
            
        } catch (InterruptedException e) {
            
        	cancelled = true;
            removeMessages();
            sendMessage(1003);
            return true;
        } catch (Exception e) {
            
        	e.printStackTrace();
        }
        
        return false;
    }

    /**
     * When the window has run out, this posts 1004 and sets cancelled. A checkCancelled that
     * follows in run therefore posts 1003 as well.
     */
    private boolean checkTimedOut() {
    	
        try {
        	
            if (isTimedOut()) {
            	
            	removeMessages();
                sendMessage(1004);
                
                cancelled = true;
                return true;
            }
            
            Thread.sleep(10);
            
        } catch (InterruptedException e) {
            
        	cancelled = true;
            removeMessages();
            sendMessage(1004);
            return true;
        } catch (Exception e) {
        	
            e.printStackTrace();
        }
        
        return false;
    }

    private void sendMessage(int action) {
        
    	try {
            if (handler != null) {
                handler.sendEmptyMessage(action);
            }
        } catch (Exception e) {
			
        	e.printStackTrace();
		}
    }

    /**
     * Removes pending timeout messages.
     */
    private void removeMessages() {
        
    	try {	
        
    		if (handler != null) {
                // Only messages with what 1004 are removed. Queued begin, complete or cancel
                // messages are kept.
                handler.removeMessages(1004);
            }
		} catch (Exception e) {
        	e.printStackTrace();
		}
    }

    /**
     * interrupt is a no-op, so this worker cannot be interrupted through its Thread API; cancel()
     * is the way to stop it.
     */
    @Deprecated
    @Override
    public final void interrupt() {
    	//Lock the Thread.interrupt() method.
    }

    /**
     * Bound to the main looper, so every on… callback and the ResultCallback run on the UI thread,
     * whichever thread created the worker.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
            
            case 1001: // begin
                
            	// If cancelled first, onBegin is skipped and stopped stays false. The worker's
            	// loop still exits, because cancelled is true.
            	if (!cancelled) {
            		
                    onBegin();
                    stopped=true;
                }
                break;
                
            case 1002: // complete
                
                // If cancel() runs after the worker has posted 1002, onComplete and the callback
                // are both skipped and no other message follows.
                if (!cancelled) {
                	
                	onComplete(msg.arg1);
                    // Once handler is null, any later sendMessage or removeMessages call from the
                    // worker does nothing.
                    handler = null;
                    
                    if (callback != null) {
                        
                    	callback.onFinished(resultCode);
                        callback = null;
                    }
                }
                
                break;
                
            case 1003: // cancelled
                
                cancelled = true;
                // The callback receives 202 on this path.
                resultCode = 202;
                onStopped();
                handler = null;
                
                if (callback != null) {
                    
                	callback.onFinished(resultCode);
                    callback = null;
                }
                
                break;
                
            case 1004: // timed out
                
                cancelled = true;
                // The callback receives 203 on this path.
                resultCode = 203;
                onTimedOut();
                handler = null;
                
                if (callback != null) {
                    
                	callback.onFinished(resultCode);
                    callback = null;
                }
                break;
            }
        }
    };
}
