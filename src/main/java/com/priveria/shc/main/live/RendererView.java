/*
 * Hosts live video on a SurfaceView and manages the single LiveVideoRenderer draw thread behind
 * it. Callers pass in stream configuration, frame and option flags and display size. These go to
 * the current draw thread, or stay in the view until one exists. The surface callbacks create and
 * start the draw thread when the surface appears, and hand it each new holder and size. They
 * release and drop it when the surface goes away. release() ends the thread and detaches the view
 * from its holder.
 */
package com.priveria.shc.main.live;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import unnamed.ConfigStore;
import unnamed.LiveVideoRenderer;
import unnamed.LogManager;
import unnamed.StreamConfig;

public class RendererView extends SurfaceView implements SurfaceHolder.Callback {

  private final static String TAG = "RendererView";
  private Context context = null;

  /**
   * Package-visible and null until startDrawThread or surfaceCreated builds one. release and
   * surfaceDestroyed reset it to null, so each forwarding method checks it first.
   */
  LiveVideoRenderer drawThread = null;

  /**
   * Kept here so that a draw thread created later still receives the last configuration set.
   */
  private StreamConfig profileInfo = null;

  public RendererView(Context context) {
    super(context);
    this.context = context;
  }

  public RendererView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    // Only this constructor registers the view for surface callbacks; the one-argument constructor
    // leaves creating the draw thread to startDrawThread.
    getHolder().addCallback(this);
  }

  /**
   * Current play time of the draw thread, 0 without one
   */
  public long getCurrentPlayTime() {
    new StringBuilder("mMediaDrawThread = ").append(drawThread);
    LogManager.onLogStart();
    if (drawThread != null) {
      // The play time is the draw thread's mediaTimeDelay field as it stands.
      return drawThread.mediaTimeDelay;
    }
    return 0;
  }

  /**
   * Video Stream information
   *
   * @param streamContext
   */
  public void setProfileInfo(StreamConfig streamContext) {
    this.profileInfo = streamContext;
    if (drawThread != null) {
      drawThread.streamConfig = this.profileInfo;
    }
  }

  /**
   * Create the draw thread if there is none or the old one is no longer alive
   */
  public final void startDrawThread() {
    LogManager.onLogStart();

    // A live thread is kept as is, and a dead one is released and replaced. The new thread is only
    // constructed here, not started: surfaceCreated or surfaceChanged starts it when it is not
    // alive.
    if (drawThread != null) {
      if (!drawThread.isAlive()) {
        drawThread.release();
        drawThread = null;

        drawThread = new LiveVideoRenderer(getHolder(), context);
        if (profileInfo != null) {
          drawThread.streamConfig = profileInfo;
        }
      }
    } else {
      drawThread = new LiveVideoRenderer(getHolder(), context);
      if (profileInfo != null) {
        drawThread.streamConfig = profileInfo;
      }
    }
  }

  public void setDraw(boolean hasFrame) {
    if (drawThread != null) {
      drawThread.hasFrame = hasFrame;
    }
  }

  /**
   * Whether the video signal is enabled
   */
  public final boolean isReady() {
    if (drawThread != null) {
      return drawThread.isVideoReady();
    }
    return false;
  }

  /**
   * Video playback service release
   */
  public final void release() {
    try {
      if (drawThread != null) {
        drawThread.release();
        drawThread = null;
      }
      // The callback is removed both here and in finally, so it is detached even when releasing
      // the draw thread throws.
      getHolder().removeCallback(this);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      context = null;
      getHolder().removeCallback(this);
    }
  }

  /**
   * Pause
   */
  public final void pauseDraw() {
    if (drawThread != null) {
      LiveVideoRenderer.logStep();
    }
  }

  /**
   * Restore media coding service
   */
  public final void resumeDraw() {
    if (drawThread != null) {
      LiveVideoRenderer.logStatus();
    }
  }

  /**
   *
   * @param dstImagePath
   * @param dstSurfacePath
   * @return result reported by the draw thread
   */
  public final boolean setSource(String dstImagePath, String dstSurfacePath) {
    // Requires a draw thread to exist; both paths go to saveThumbnailTo, and its result is
    // returned.
    return drawThread.saveThumbnailTo(dstImagePath, dstSurfacePath);
  }

  /**
   * Adjust the screen size
   *
   * @param surfaceWidth
   * @param surfaceHeight
   */
  public void setDisplaySize(int surfaceWidth, int surfaceHeight) {
    new StringBuilder("setDisplaySize() width = ").append(surfaceWidth).append("  ,height = ").append(surfaceHeight);
    LogManager.onLogStart();
    if (drawThread != null) {
      drawThread.setDisplaySize(surfaceWidth, surfaceHeight);
    } else {
      // Without a draw thread, paint the surface black.
      Canvas c = null;
      try {
        // lockCanvas returns null while the surface is not ready, and the exception from drawColor
        // is then caught and printed.
        c = this.getHolder().lockCanvas();
        c.drawColor(Color.BLACK);
        this.getHolder().unlockCanvasAndPost(c);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void setOptionVisible(boolean visibility) {
    if (drawThread != null) {
      drawThread.isPhoneRecord = visibility;
    }
  }

  // ================================================== = < >
  // SurfaceHolder.Callback implementation
  // ================================================== = < >
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    LogManager.onLogStart();
    int surfaceWidth = this.getWidth();
    int surfaceHeight = this.getHeight();
    new StringBuilder("MediaPlayer mSurfaceWidth = ").append(surfaceWidth).append(" mSurfaceHeight = ").append(surfaceHeight);
    LogManager.onLogStart();

    ConfigStore.getInstance().getFilter();

    if (drawThread == null) {
      // Unlike startDrawThread, this path uses the three-argument constructor with true.
      drawThread = new LiveVideoRenderer(this.getHolder(), context, true);
      if (profileInfo != null) {
        drawThread.streamConfig = profileInfo;
      }
    }
    boolean alive = false;
    // Starts the thread whether startDrawThread left it or it was just built; the catch keeps a
    // start failure from escaping the callback.
    try {
      alive = drawThread.isAlive();
      if (!alive) {
        drawThread.start();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (drawThread != null) {
      // Hands over the new holder and the view's measured size so that drawing targets the current
      // surface.
      drawThread.holder = holder;
      drawThread.setDisplaySize(surfaceWidth, surfaceHeight);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    LogManager.onLogStart();
    new StringBuilder("isInTouchMode() : ").append(isInTouchMode());
    LogManager.onLogStart();
    ConfigStore.getInstance().getCurrentEffect();

    boolean alive = false;
    try {
      // Only the holder is refreshed; the width and height passed in are not forwarded. The catch
      // also absorbs a null draw thread.
      alive = drawThread.isAlive();
      if (!alive) {
        drawThread.start();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (drawThread != null) {
      drawThread.holder = holder;
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    LogManager.onLogStart();
    if (drawThread != null) {
      drawThread.release();
      try {
        // Waits 100 ms after release before dropping the reference, so the next surfaceCreated
        // builds a fresh draw thread.
        Thread.sleep(100);
      } catch (Exception e) {
        e.printStackTrace();
      }
      drawThread = null;
    }
  }
}
