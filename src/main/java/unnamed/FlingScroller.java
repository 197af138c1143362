/*
 * Drives vertical scrolling from a fling gesture or a fixed-distance scroll and reports the
 * movement to a ScrollListener as per-step pixel deltas. An Android Scroller holds the motion, and
 * a Handler loop polls it once per message, re-posting itself until the scroller finishes. Message
 * 0 is the scroll phase; when it ends, the listener gets onScrollEnd and message 1 runs. Message 1
 * calls onFinished only if finishScroll has marked a finish as pending.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

public final class FlingScroller {
  int lastY;
  public float flingVelocity;
  boolean finishPending;
  private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      lastY = 0;
      // Starts from y 0 with the Y velocity negated and no bounds, so a positive velocityY makes
      // currY fall and the reported deltas positive.
      scroller.fling(0, lastY, 0, (int)-velocityY, 0, 0, -2147483647, 2147483647);
      // A fling never sets finishPending itself, so it ends at onScrollEnd unless a finish is
      // still pending from startScroll.
      scheduleMessage(0);
      return true;
    }

    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
      return true;
    }
  };
  private final int MSG_SCROLL = 0;

  private final int MSG_FINISH = 1;
  /**
   * The no-argument Handler binds to the Looper of the thread that builds it, so the object must
   * be created on a thread that has one.
   */
  Handler handler = new Handler()
  {
    public final void handleMessage(Message msg) {
      scroller.computeScrollOffset();
      int i = scroller.getCurrY();
      // The delta is the previous position minus the current one: currY going from 0 to 30 reports
      // -30.
      int j = lastY - i;
      lastY = i;
      if (j != 0)
        listener.onScrolled(j);
      // Within one pixel of the final position the scroller is forced to finish, which ends the
      // loop on this message.
      if (Math.abs(i - scroller.getFinalY()) < 1)
      {
        scroller.getFinalY();
        scroller.forceFinished(true);
      }
      if (!scroller.isFinished()) {
        handler.sendEmptyMessage(msg.what); return;
      }

      // Message 1 finds the scroller already finished, so it reaches this check on its first run.
      if (msg.what == 0)
        FlingScroller.this.onScrollEnded();
      else if (finishPending) {
        listener.onFinished();
        finishPending = false;
      }
    }
  };
  public GestureDetector gestureDetector;
  public Scroller scroller;
  public ScrollListener listener;
  public Context context;

  public FlingScroller(Context context, ScrollListener listener)
  {
    // Touch events must be passed to gestureDetector by the owner for onFling to run.
    gestureDetector = new GestureDetector(context, gestureListener);
    gestureDetector.setIsLongpressEnabled(false);

    scroller = new Scroller(context);

    this.listener = listener;
    this.context = context;
  }

  /**
   * Animates the given distance over 400 ms from y 0 and marks a finish as pending, so onStart
   * fires now and onFinished fires after both phases end.
   */
  public final void startScroll(int distance) {
    scroller.forceFinished(true);
    lastY = 0;

    scroller.startScroll(0, 0, 0, distance, 400);
    scheduleMessage(0);
    finishScroll();
  }

  public final void stopScrolling() {
    scroller.forceFinished(true);
  }

  final void scheduleMessage(int what) {
    // Clearing both message kinds first keeps a single polling loop running.
    cancelMessages();
    handler.sendEmptyMessage(what);
  }

  public final void cancelMessages() {
    handler.removeMessages(0);
    handler.removeMessages(1);
  }

  public final void onScrollEnded() {
    listener.onScrollEnd();
    scheduleMessage(1);
  }

  public final void finishScroll() {
    if (!finishPending) {
      finishPending = true;
      listener.onStart();
    }
  }

  public static abstract interface ScrollListener
  {
    public abstract void onStart();

    public abstract void onScrolled(int distance);

    public abstract void onFinished();

    public abstract void onScrollEnd();
  }
}
