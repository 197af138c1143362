/*
 * Runs a rendering thread that paces decoded video frames from a shared stream buffer against
 * wall-clock time and draws them onto a SurfaceHolder's canvas. Callers construct it with the
 * surface, call setDisplaySize and assign streamConfig, then start the thread. run loops until
 * release sets the end flag or the thread is interrupted. Each pass either shows a connecting
 * screen with a spinner and progress bar, decodes and draws a due frame into a static bitmap, or
 * redraws the last bitmap, adding a zoom minimap while scaled. That static bitmap is also what
 * saveSnapshot and saveThumbnailTo compress to JPEG files.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceHolder;

import com.priveria.shc.main.live.RegionOfInterest;
import com.jallatec.smartcam.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Renderer thread that draws decoded video frames on a SurfaceView.
 * Handles the connecting progress screen, zoom overlay,
 * snapshot capture and buffering delay management.
 */
public class LiveVideoRenderer extends Thread {
    private static final String TAG = "gv";
    /**
     * Spinner angle in degrees for the connecting screen; drawProgress keeps it between 10 and 360
     * by turning 360 into 0 before adding 10.
     */
    private int rotationAngle = 0;
    /**
     * Spinner image, loaded at the start of run; drawProgress dereferences it, so the connecting
     * screen can only be drawn from within run.
     */
    private BitmapDrawable loadingDrawable = null;
    private StreamBuffer streamBuffer = null;
    /**
     * Public stream parameters (frame size and video clock rate); while it is null, run draws
     * nothing and only sleeps, and the size updates to configStore skip the source size.
     */
    public StreamConfig streamConfig = null;
    private ConfigStore configStore = null;
    private RegionOfInterest regionOfInterest = null;
    private Paint outlineTextPaint = null;
    private Paint framePaint = null;
    private Paint textPaint = null;
    /**
     * End flag set by release; it stops the run loop and makes drawProgress and drawFrame return
     * without drawing.
     */
    private boolean isEnd = false;
    /**
     * Whether the zoom minimap and scale text are drawn; drawFrame recomputes it on every frame
     * from the region-of-interest state, the scale and an ongoing scale gesture.
     */
    private boolean showZoomInfo = true;
    /**
     * Set once a frame has been decoded into sBitmap; together with the buffer's videoReady it
     * decides between the connecting screen and redrawing the last frame, and release clears it.
     */
    public boolean hasFrame = false;
    /**
     * Playback position of the head frame in milliseconds since the first video timestamp, as last
     * computed by run when it was not negative.
     */
    public long mediaTimeDelay;
    private int surfaceWidth;
    private int surfaceHeight;
    private int centerX;
    private int centerY;
    /**
     * Destination area on the surface, recomputed by updateDestRect; it is allocated in run, so
     * drawFrame depends on run having started.
     */
    private Rect destRect;
    /**
     * Visible part of the bitmap as reported by configStore, in bitmap pixel coordinates, which
     * drawFrame scales down onto the minimap.
     */
    private Rect srcRect;
    public SurfaceHolder holder;
    private Context context;
    /**
     * Minimap margins; the initial 70 is replaced by values derived from the destRect width each
     * time the zoom overlay is drawn.
     */
    private int marginLeft = 70;
    private int marginBottom = 70;
    /**
     * Count of consecutive head frames whose timestamp lies before the first video timestamp;
     * reset to 0 when the reference timestamp is moved.
     */
    private int currentWrongFrame = 0;
    /**
     * When set, the minimap in landscape layout is lifted by an extra 50 dp.
     */
    public boolean isPhoneRecord = false;
    /**
     * Latest decoded frame, static so it outlives a single renderer: the constructor and release
     * recycle and null it, run replaces it, and drawFrame and the two save methods read it.
     */
    private static Bitmap sBitmap;
    private MediaStreamController mediaStreamController = null;

    public LiveVideoRenderer(SurfaceHolder surfaceHolder, Context context) {
        this(surfaceHolder, context, false);
    }

    /**
     * Binds the renderer to the shared singletons and the surface and clears videoReady, so the
     * connecting screen shows until the stream marks video ready again. It also discards the
     * static frame left by an earlier renderer and prepares the paints for the zoom overlay. Any
     * exception is printed and leaves the instance only partly initialised.
     */
    public LiveVideoRenderer(SurfaceHolder surfaceHolder, Context context, boolean bufferMode) {
        try {
            LogManager.onLogStart();
            this.streamBuffer = StreamBuffer.getInstance();
            this.mediaStreamController = MediaStreamController.getInstance();
            this.streamBuffer.initialize(bufferMode);
            this.isEnd = false;
            this.context = context;
            this.holder = surfaceHolder;
            this.holder.setType(1);
            this.streamBuffer.videoReady = false;
            this.configStore = ConfigStore.getInstance();
            this.regionOfInterest = RegionOfInterest.getInstance();
            // A time-based thread name keeps successive renderer threads distinguishable.
            setName("MediaThread" + System.currentTimeMillis());
            try {
                // Recycling frees the previous frame's pixels; the finally clause nulls the
                // reference even if recycling throws.
                CameraUtils.recycleBitmap(sBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                sBitmap = null;
            }
            try {
                // The stroke paint is drawn first and the fill paint on top at the same spot,
                // which gives the scale text an outline.
                this.outlineTextPaint = new Paint();
                this.outlineTextPaint.setAntiAlias(true);
                this.outlineTextPaint.setTextAlign(Paint.Align.LEFT);
                this.outlineTextPaint.setTextSize(30.0f);
                this.outlineTextPaint.setColor(-16777216);
                this.outlineTextPaint.setStyle(Paint.Style.STROKE);
                this.outlineTextPaint.setStrokeWidth(2.0f);
                this.textPaint = new Paint();
                this.textPaint.setAntiAlias(true);
                this.textPaint.setTextAlign(Paint.Align.LEFT);
                this.textPaint.setTextSize(30.0f);
                this.textPaint.setColor(-1);
                this.framePaint = new Paint();
                this.framePaint.setAntiAlias(true);
                this.framePaint.setColor(-1);
                this.framePaint.setStyle(Paint.Style.STROKE);
                this.framePaint.setStrokeWidth(2.0f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * True only when the stream has flagged video ready and this renderer has decoded at least one
     * frame; any exception, such as an unset buffer, yields false.
     */
    public final boolean isVideoReady() {
        try {
            if (this.streamBuffer.videoReady && this.hasFrame) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static void logStep() {
        LogManager.onLogStart();
    }

    public static void logStatus() {
        LogManager.onLogStart();
    }

    /**
     * Stores the surface size and forwards source and view sizes to configStore. Call it before
     * start, because run fixes the portrait flag from this size only once.
     */
    public final void setDisplaySize(int width, int height) {
        try {
            new StringBuilder("setDisplay mSurfaceWidth=").append(width).append(" mSurfaceHeight=").append(height);
            LogManager.onLogStart();
            this.surfaceWidth = width;
            this.surfaceHeight = height;
            if (this.streamConfig != null) {
                this.configStore.setSourceSize(this.streamConfig.width, this.streamConfig.height);
            }
            this.configStore.setViewSize(width, height);
            applyDisplayConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the stream's frame size and the surface size to configStore; with no streamConfig it
     * changes nothing.
     */
    private void applyDisplayConfig() {
        LogManager.onLogStop();
        try {
            if (this.streamConfig != null) {
                int width = this.streamConfig.width;
                int height = this.streamConfig.height;
                this.configStore.setSourceSize(width, height);
                this.configStore.setViewSize(this.surfaceWidth, this.surfaceHeight);
                return;
            }
            LogManager.flushLog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a canvas obtained from lockCanvas. A null canvas is ignored so callers can invoke this
     * from finally blocks, and posting errors are printed rather than thrown.
     */
    private void unlockCanvas(Canvas canvas) {
        if (this.isEnd) {
            new StringBuilder("unlockCanvas()  isEnd = ").append(this.isEnd);
            LogManager.flushLog();
        }
        if (canvas != null) {
            try {
                this.holder.unlockCanvasAndPost(canvas);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Draws one frame of the connecting screen: a filled background, the Connecting string, a 440
     * dp track line, a progress line whose length in dp equals streamBuffer.count, and the loading
     * image rotated about the surface centre. It reads centerX and centerY, which run sets before
     * calling it.
     */
    private void drawProgress() {
        StreamBuffer streamBuffer = this.streamBuffer;
        if (streamBuffer != null) {
            // Resetting the buffering delay to 0 means playback restarts without added delay once
            // frames flow again.
            streamBuffer.lastTimestamp = 0L;
        }
        try {
            // The 16 ms sleep paces the spinner while the loop keeps landing here.
            Thread.sleep(16);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (this.isEnd) {
            new StringBuilder("drawProgress() isEnd = ").append(this.isEnd);
            LogManager.flushLog();
            return;
        }
        Canvas lockCanvas = this.holder.lockCanvas();
        try {
            if (lockCanvas != null) {
                try {
                    Rect rect = new Rect(0, 0, this.surfaceWidth, this.surfaceHeight);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setColor(-16777216);
                    lockCanvas.drawRect(rect, paint);
                    String string = this.context.getResources().getString(R.string.Connecting);
                    float f = (float) this.centerX;
                    float dpToPxScaled = ((float) this.centerY) + CameraUtils.dpToPxScaled(95, this.context);
                    Paint paint2 = new Paint();
                    paint2.setTextSize(CameraUtils.dpToPxScaled(28, this.context));
                    paint2.setTypeface(Typeface.MONOSPACE);
                    paint2.setColor(-1);
                    paint2.setTextAlign(Paint.Align.CENTER);
                    lockCanvas.drawText(string, f, dpToPxScaled, paint2);
                    float dpToPxScaled2 = ((float) this.centerX) - CameraUtils.dpToPxScaled(220, this.context);
                    float dpToPxScaled3 = ((float) this.centerY) + CameraUtils.dpToPxScaled(130, this.context);
                    float dpToPxScaled4 = ((float) this.centerX) + CameraUtils.dpToPxScaled(220, this.context);
                    float dpToPxScaled5 = ((float) this.centerY) + CameraUtils.dpToPxScaled(130, this.context);
                    Paint paint3 = new Paint();
                    paint3.setColor(-1);
                    paint3.setStrokeWidth(CameraUtils.dpToPxScaled(11, this.context));
                    paint3.setStrokeCap(Paint.Cap.ROUND);
                    paint3.setShadowLayer(CameraUtils.dpToPxScaled(7, this.context), 0.0f, 0.0f, -1);
                    paint3.setAntiAlias(true);
                    lockCanvas.drawLine(dpToPxScaled2, dpToPxScaled3, dpToPxScaled4, dpToPxScaled5, paint3);
                } catch (Resources.NotFoundException e2) {
                    e2.printStackTrace();
                }
            }
            // Wrapping before the increment makes the angle run 10, 20, … 360 and then 10 again.
            if (this.rotationAngle == 360) {
                this.rotationAngle = 0;
            }
            this.rotationAngle += 10;
            if (lockCanvas != null) {
                updateDestRect();
                float dpToPxScaled6 = ((float) this.centerX) - CameraUtils.dpToPxScaled(220, this.context);
                float dpToPxScaled7 = ((float) this.centerY) + CameraUtils.dpToPxScaled(130, this.context);
                // Progress bar end: for a count of 220 it sits at centerX, halfway along the 440
                // dp track.
                float dpToPxScaled8 = (((float) this.centerX) - CameraUtils.dpToPxScaled(220, this.context)) + CameraUtils.dpToPxScaled(this.streamBuffer.count, this.context);
                float dpToPxScaled9 = ((float) this.centerY) + CameraUtils.dpToPxScaled(130, this.context);
                Paint paint4 = new Paint();
                paint4.setColor(-16732433);
                paint4.setStrokeWidth(CameraUtils.dpToPxScaled(10, this.context));
                paint4.setStrokeCap(Paint.Cap.ROUND);
                paint4.setAntiAlias(true);
                lockCanvas.drawLine(dpToPxScaled6, dpToPxScaled7, dpToPxScaled8, dpToPxScaled9, paint4);
                // The rotation is applied after both lines are drawn, so only the loading image
                // spins. The canvas is posted right afterwards, so its state is not restored.
                lockCanvas.rotate((float) this.rotationAngle, (float) (this.surfaceWidth / 2), (float) (this.surfaceHeight / 2));
                Bitmap bitmap = this.loadingDrawable.getBitmap();
                lockCanvas.drawBitmap(bitmap, (float) (this.centerX - (bitmap.getWidth() / 2)), (float) (this.centerY - (bitmap.getHeight() / 2)), null);
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        } finally {
            unlockCanvas(lockCanvas);
        }
        // Zoom is reset so that video starts unscaled when it appears.
        ConfigStore configStore = this.configStore;
        if (configStore != null) {
            configStore.resetZoom();
        }
    }

    @Override
    public void run() {
        // Sizes are pushed once before the loop; each pass repeats this so that size changes take
        // effect.
        applyDisplayConfig();
        BitmapDrawable bitmapDrawable = (BitmapDrawable) this.context.getResources().getDrawable(R.drawable.loading);
        this.loadingDrawable = bitmapDrawable;
        this.destRect = new Rect();
        StreamBuffer streamBuffer = this.streamBuffer;
        // Portrait flag, fixed at start: it is true when the surface is taller than wide, which
        // makes updateDestRect and drawFrame place the video in a middle band.
        streamBuffer.running = this.surfaceWidth < this.surfaceHeight;
        while (!isInterrupted() && !this.isEnd) {
            try {
                try {
                    if (this.streamConfig != null) {
                        this.configStore.setSourceSize(this.streamConfig.width, this.streamConfig.height);
                    }
                    this.configStore.setViewSize(this.surfaceWidth, this.surfaceHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every break render skips the rest of the pass and goes straight to the 4 ms
                // sleep.
                render:
                {
                    if (this.streamConfig != null) {
                        this.centerX = this.surfaceWidth / 2;
                        this.centerY = this.surfaceHeight / 2;
                        ConcurrentLinkedQueue<DecodedFrame> queue = this.streamBuffer.getVideoQueue();
                        if (queue != null) {
                            boolean videoReady = this.streamBuffer.videoReady;
                            boolean hasData = !queue.isEmpty();
                            long clockRate = this.streamConfig.videoClockRate;
                            // There are three cases. Video ready with queued frames goes through
                            // timing. Not ready with nothing decoded shows the connecting screen.
                            // Any other case redraws the last frame.
                            if (videoReady && hasData) {
                                try {
                                    DecodedFrame decodedFrame = queue.peek();
                                    if (decodedFrame == null) {
                                        LogManager.onLogStart();
                                    } else {
                                        long mediaDelay;
                                        long systemDelay;
                                        try {
                                            // Media time of the head frame in milliseconds is
                                            // timeDiff divided by clock ticks per millisecond.
                                            // With a clock rate of 90000 the divisor is 90, so a
                                            // timeDiff of 45000 gives 500 ms. A clock rate below
                                            // 1000 makes the divisor zero, and the catch below
                                            // then ends the pass.
                                            long timeDiff = decodedFrame.timestamp - this.streamBuffer.firstVideoTimeStamp;
                                            if (timeDiff == 0) {
                                                mediaDelay = 0;
                                            } else {
                                                mediaDelay = timeDiff / (clockRate / 1000);
                                                // A negative media time means the frame predates the
                                                // reference timestamp. Up to 10 such frames in a row
                                                // are dropped. The 11th moves the reference to its
                                                // own timestamp and stays queued, so on the next
                                                // pass it plays at 0 ms. Either way, the last frame
                                                // is redrawn.
                                                if (mediaDelay < 0) {
                                                    "TimeStamp error mediaTimeDelay = ".concat(String.valueOf(mediaDelay));
                                                    LogManager.onLogStart();
                                                    new StringBuilder("data.getTimeStamp() = ").append(decodedFrame.timestamp);
                                                    LogManager.onLogStart();
                                                    new StringBuilder("mSBI.getFirstVideoTimeStamp() = ").append(this.streamBuffer.firstVideoTimeStamp);
                                                    LogManager.onLogStart();
                                                    this.currentWrongFrame++;
                                                    if (this.currentWrongFrame > 10) {
                                                        new StringBuilder("drawImage initialize  setFirstVideoTimeStamp = ").append(decodedFrame.timestamp);
                                                        LogManager.flushLog();
                                                        this.streamBuffer.setFirstVideoTimeStamp(decodedFrame.timestamp);
                                                        this.currentWrongFrame = 0;
                                                    } else {
                                                        new StringBuilder("drawImage mCurrentWrongFrame = ").append(this.currentWrongFrame);
                                                        LogManager.flushLog();
                                                        queue.poll();
                                                    }
                                                    drawFrame();
                                                    break render;
                                                }
                                            }
                                            this.mediaTimeDelay = mediaDelay;
                                            systemDelay = 0;
                                        } catch (Exception e3) {
                                            LogManager.onLogStart();
                                            e3.printStackTrace();
                                            break render;
                                        }
                                        try {
                                            // Wall time elapsed since the first video frame, minus
                                            // the buffering delay kept in lastTimestamp. For
                                            // example, 2000 ms elapsed with 300 ms of buffering
                                            // gives 1700.
                                            systemDelay = System.currentTimeMillis() - this.streamBuffer.firstVideoWallTime - this.streamBuffer.lastTimestamp;
                                            // A value below -lastTimestamp means the current time
                                            // is before firstVideoWallTime, so the pass is
                                            // skipped.
                                            if (systemDelay < -this.streamBuffer.lastTimestamp) {
                                                "SystemTime error systemDelay = ".concat(String.valueOf(systemDelay));
                                                LogManager.onLogStart();
                                                new StringBuilder("System.currentTimeMillis() = ").append(System.currentTimeMillis());
                                                LogManager.onLogStart();
                                                new StringBuilder("mSBI.getFirstVideoSystemTime() = ").append(this.streamBuffer.firstVideoWallTime);
                                                LogManager.onLogStart();
                                                break render;
                                            }
                                        } catch (Exception e3) {
                                            LogManager.onLogStart();
                                            e3.printStackTrace();
                                        }
                                        // Zero or positive means the head frame is due or late and
                                        // is consumed. Negative means it is early and stays
                                        // queued, while the connecting screen or the previous
                                        // frame is shown instead.
                                        long delay = systemDelay - mediaDelay;
                                        if (delay >= 0) {
                                            try {
                                                DecodedFrame nextFrame = queue.poll();
                                                if (this.streamConfig != null) {
                                                    byte[] data = nextFrame.data;
                                                    if (data != null) {
                                                        // The current static bitmap is passed in and the
                                                        // returned one kept, so sBitmap holds the newest
                                                        // decoded frame.
                                                        sBitmap = CameraUtils.decodeFrameToBitmap(sBitmap, data, this.streamConfig.width, this.streamConfig.height);
                                                        this.hasFrame = true;
                                                    }
                                                    // grow the buffering delay (capped at 6 s) when frames arrive late
                                                    if (this.streamBuffer != null && this.streamBuffer.lastTimestamp < 6000L && delay > 100L) {
                                                        // For example, 200 ms of buffering plus a 150 ms
                                                        // delay gives 350, while 5900 plus 300 gives 6200,
                                                        // clamped to 6000. Delays of 100 ms or less leave it
                                                        // unchanged, and at 6000 it stops growing until
                                                        // drawProgress resets it.
                                                        long buffering = this.streamBuffer.lastTimestamp + delay;
                                                        if (buffering > 6000L) {
                                                            buffering = 6000L;
                                                        } else if (buffering < 0L) {
                                                            buffering = 0L;
                                                        }
                                                        this.streamBuffer.lastTimestamp = buffering;
                                                        new StringBuilder("calcBufferingDelay delay = ").append(delay).append(", buffering = ").append(this.streamBuffer.lastTimestamp);
                                                        LogManager.onLogDebug();
                                                    }
                                                }
                                                // Records the consumed frame's timestamp and hands
                                                // it to the stream controller, which drains its
                                                // queues against it.
                                                this.streamBuffer.baseTimestamp = nextFrame.timestamp;
                                                this.mediaStreamController.drainQueues(nextFrame.timestamp);
                                            } catch (NoSuchElementException e3) {
                                                LogManager.flushLog();
                                                this.streamBuffer.clearQueues();
                                                e3.printStackTrace();
                                            }
                                            updateDestRect();
                                            drawFrame();
                                        } else if (!this.hasFrame) {
                                            drawProgress();
                                        } else {
                                            updateDestRect();
                                            drawFrame();
                                        }
                                    }
                                } catch (Exception e4) {
                                    e4.printStackTrace();
                                }
                            } else if (!videoReady && !this.hasFrame) {
                                drawProgress();
                            } else {
                                updateDestRect();
                                drawFrame();
                            }
                        }
                    }
                }
                Thread.sleep(4);
            } catch (SurfaceHolder.BadSurfaceTypeException e2) {
                new StringBuilder("Draw err : ").append(e2.getMessage());
                LogManager.flushLog();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Chooses the drawing area. In landscape it is the whole surface; in portrait it is a band
     * over the middle third, extended 20 px up and down. For a 1080x1920 surface the band is (0,
     * 620, 1080, 1300), and configStore gets a view size of 1080x1300. sort ensures left ≤ right
     * and top ≤ bottom.
     */
    private void updateDestRect() {
        try {
            if (!this.streamBuffer.running) {
                this.destRect.set(0, 0, this.surfaceWidth, this.surfaceHeight);
                this.configStore.setViewSize(this.surfaceWidth, this.surfaceHeight);
            } else {
                this.destRect.set(0, (this.surfaceHeight / 3) - 20, this.surfaceWidth, ((this.surfaceHeight * 2) / 3) + 20);
                this.configStore.setViewSize(this.surfaceWidth, ((this.surfaceHeight * 2) / 3) + 20);
            }
            this.destRect.sort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current frame as a quality-100 JPEG in a MyCam folder under external storage,
     * named by createFileName, then passes the path to the media scan helper. Returns false when
     * there is no frame, video is not ready, or any write step throws.
     */
    public final boolean saveSnapshot() {
        if (sBitmap == null) {
            return false;
        }
        if (this.streamBuffer.videoReady) {
            String folderPath = CameraUtils.getExternalStorageRoot() + File.separator + "MyCam";
            File file = new File(folderPath);
            if (!file.exists()) {
                // mkdir creates only the last folder level and its result is not checked, so a
                // failure surfaces when the file is created.
                file.mkdir();
            }
            String str2 = createFileName() + ".jpg";
            File file2 = new File(folderPath, str2);
            OutputStream fileOutputStream;
            try {
                file2.createNewFile();
                fileOutputStream = new FileOutputStream(file2);
                fileOutputStream.flush();
                sBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            try {
                fileOutputStream.close();
                // Percent signs are escaped before hashes, so the %23 produced for a hash is not
                // escaped a second time.
                str2 = file2.getPath().replaceAll("%", "%25").replaceAll("#", "%23");
                CameraUtils.scanMediaFile(this.context, str2);
                return true;
            } catch (IOException e2) {
                e2.printStackTrace();
                return false;
            } catch (Exception e3) {
                e3.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Writes the current frame as a quality-25 JPEG to folder folderPath, under name fileName,
     * creating missing parent folders. It returns false unless video is ready.
     */
    public final boolean saveThumbnailTo(String folderPath, String fileName) {
        if (sBitmap == null) {
            return false;
        }
        new StringBuilder("setCapturePhoneRecordThumb saveFolderPath = ").append(folderPath).append(", mSBI.isVideoStatus = ").append(this.streamBuffer.videoReady);
        LogManager.onLogStart();
        if (this.streamBuffer.videoReady) {
            File file = new File(folderPath);
            if (!file.exists()) {
                // mkdirs also creates any missing parent folders.
                file.mkdirs();
                LogManager.onLogStart();
            }
            File file2 = new File(folderPath, fileName);
            OutputStream fileOutputStream;
            try {
                file2.createNewFile();
                fileOutputStream = new FileOutputStream(file2);
                fileOutputStream.flush();
                sBitmap.compress(Bitmap.CompressFormat.JPEG, 25, fileOutputStream);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            try {
                fileOutputStream.close();
                return true;
            } catch (IOException e2) {
                e2.printStackTrace();
                return false;
            } catch (Exception e3) {
                e3.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Builds a local-time name shaped year-MM-DD_HH.mm.ss. Any field below 10 gets a leading zero,
     * so month 3 becomes 03. Month through second use pad slots 0 to 4, and the year is stored
     * last in fields.
     */
    private static String createFileName() {
        Calendar calendar = Calendar.getInstance();
        String[] pads = new String[5];
        for (int i = 0; i < 5; i++) {
            pads[i] = "";
        }
        int[] fields = new int[6];
        fields[5] = calendar.get(Calendar.YEAR);
        fields[0] = calendar.get(Calendar.MONTH) + 1;
        fields[1] = calendar.get(Calendar.DAY_OF_MONTH);
        fields[2] = calendar.get(Calendar.HOUR_OF_DAY);
        fields[3] = calendar.get(Calendar.MINUTE);
        fields[4] = calendar.get(Calendar.SECOND);
        for (int i = 0; i < 6; i++) {
            if (fields[i] < 10) {
                pads[i] = "0";
            }
        }
        return "" + fields[5] + "-" + pads[0] + fields[0] + "-" + pads[1] + fields[1] + "_" + pads[2] + fields[2] + "." + pads[3] + fields[3] + "." + pads[4] + fields[4];
    }

    /**
     * Draws the visible part of sBitmap into destRect. It then draws either the region-of-interest
     * overlay or, while zoomed, a lower-left minimap with the visible part outlined inside it and
     * the scale as text. With no usable bitmap, or after release, it draws nothing.
     */
    private void drawFrame() {
        Bitmap bitmap = sBitmap;
        if (bitmap != null && !bitmap.isRecycled() && !this.isEnd) {
            Canvas lockCanvas = this.holder.lockCanvas();
            if (lockCanvas == null) {
                return;
            }
            try {
                // This check is repeated after locking because the bitmap may have been recycled
                // or nulled between the first check and the lock.
                if (sBitmap == null || sBitmap.isRecycled()) {
                    return;
                }
                if (this.configStore != null) {
                    this.srcRect = this.configStore.getSourceRect();
                }
                lockCanvas.drawBitmap(sBitmap, this.srcRect, this.destRect, null);
                // An active region-of-interest overlay takes priority: zoom is reset and the
                // minimap hidden.
                if (lockCanvas != null && this.regionOfInterest.enabled) {
                    this.showZoomInfo = false;
                    this.configStore.resetZoom();
                    this.regionOfInterest.draw(lockCanvas);
                } else if (this.configStore.scale > 1.0f) {
                    this.showZoomInfo = true;
                } else if (this.configStore.isScaling() && this.showZoomInfo) {
                    this.showZoomInfo = true;
                } else {
                    this.showZoomInfo = false;
                }
                if (this.configStore != null && this.showZoomInfo) {
                    if (!this.streamBuffer.running) {
                        if (this.isPhoneRecord) {
                            // For a 1920 px wide destRect in landscape, marginLeft is 24 and
                            // marginBottom is 19, or 24 plus 50 dp when isPhoneRecord is set.
                            this.marginBottom = ((int) CameraUtils.dpToPx(50.0f, this.context)) + (this.destRect.width() / 80);
                            this.marginLeft = this.destRect.width() / 80;
                        } else {
                            this.marginBottom = this.destRect.width() / 100;
                            this.marginLeft = this.destRect.width() / 80;
                        }
                    } else {
                        this.marginBottom = this.destRect.width() / 20;
                        this.marginLeft = this.destRect.width() / 80;
                    }
                    // The minimap measures one sixth of destRect in each dimension and sits
                    // marginBottom above its bottom edge. In portrait it is shifted down by a
                    // third of the surface height to fall inside the video band. For a 1920x1080
                    // landscape destRect it is (24, 881, 344, 1061).
                    Rect rect = new Rect();
                    rect.left = this.marginLeft;
                    if (!this.streamBuffer.running) {
                        rect.top = (this.destRect.height() - (this.destRect.height() / 6)) - this.marginBottom;
                    } else {
                        rect.top = ((this.destRect.height() - (this.destRect.height() / 6)) - this.marginBottom) + (this.surfaceHeight / 3);
                    }
                    rect.right = (this.destRect.width() / 6) + this.marginLeft;
                    if (!this.streamBuffer.running) {
                        rect.bottom = this.destRect.height() - this.marginBottom;
                    } else {
                        rect.bottom = (this.destRect.height() - this.marginBottom) + (this.surfaceHeight / 3);
                    }
                    this.framePaint.setColor(-1);
                    lockCanvas.drawRect(rect, this.framePaint);
                    if (this.srcRect != null) {
                        RectF rectF = new RectF();
                        // srcRect is mapped from bitmap pixels into the minimap by the ratio of
                        // minimap size to bitmap size. For example, with a 320 px minimap over a
                        // 1280 px bitmap, a source left of 640 lands 160 px in.
                        rectF.left = ((((float) rect.width()) / ((float) sBitmap.getWidth())) * ((float) this.srcRect.left)) + ((float) rect.left);
                        rectF.right = ((((float) rect.width()) / ((float) sBitmap.getWidth())) * ((float) this.srcRect.right)) + ((float) rect.left);
                        rectF.top = ((((float) rect.height()) / ((float) sBitmap.getHeight())) * ((float) this.srcRect.top)) + ((float) rect.top);
                        rectF.bottom = ((((float) rect.height()) / ((float) sBitmap.getHeight())) * ((float) this.srcRect.bottom)) + ((float) rect.top);
                        this.framePaint.setColor(-256);
                        lockCanvas.drawRect(rectF, this.framePaint);
                    }
                    this.outlineTextPaint.setTextAlign(Paint.Align.LEFT);
                    this.outlineTextPaint.setTextSize(20.0f);
                    this.textPaint.setTextAlign(Paint.Align.LEFT);
                    this.textPaint.setTextSize(20.0f);
                    // The scale is rounded up to one decimal: 1.23 becomes 12.3, whose ceiling is
                    // 13, shown as X 1.3.
                    String format = String.format("X %.1f", Float.valueOf(((float) Math.ceil((double) (this.configStore.scale * 10.0f))) / 10.0f));
                    lockCanvas.drawText(format, (float) (rect.right + 10), (float) rect.bottom, this.outlineTextPaint);
                    lockCanvas.drawText(format, (float) (rect.right + 10), (float) rect.bottom, this.textPaint);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                unlockCanvas(lockCanvas);
            }
            return;
        }
        if (sBitmap != null) {
            new StringBuilder("drawFrame() sBitmap.isRecycled() = ").append(sBitmap.isRecycled());
        }
        LogManager.flushLog();
        LogManager.flushLog();
    }

    /**
     * Stops rendering: clears the buffer queues, sets the end flag that ends run and blocks
     * further drawing, resets the paints and recycles the shared bitmap. Afterwards both save
     * methods return false until a frame is decoded again.
     */
    public final void release() {
        LogManager.onLogStart();
        this.streamBuffer.clearQueues();
        this.isEnd = true;
        this.hasFrame = false;
        try {
            this.outlineTextPaint.reset();
            this.framePaint.reset();
            this.textPaint.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            CameraUtils.recycleBitmap(sBitmap);
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            sBitmap = null;
        }
    }
}
