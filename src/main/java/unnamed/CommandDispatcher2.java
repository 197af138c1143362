package unnamed;

import android.content.Context;

import com.ixbelix.smartcam.CallManager;
import com.priveria.shc.common.BaseActivity;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * IPC Request manager Class
 *
 */
public class CommandDispatcher2 extends ResponseDispatcher {
    static String TAG = "hl";
    /**
     * This is the outer dispatcher. Each listener first forwards its response to the matching
     * handler here, then advances the queue. When it is null, nothing is forwarded.
     */
    private ResponseDispatcher listeners = null;

    IpcCallback callback = null;
    Context context = null;
    private String sessionId = null;
    /**
     * Holds the caller's list by reference. The replay uses savedCommands instead.
     */
    private ArrayList<IntRange> commandList = null;
    /**
     * Pending entries of the running batch. min is 0 for a send and 1 for a get, and max is the
     * command code. An empty queue means the next response ends the batch.
     */
    Queue<IntRange> commandQueue = null;
    private PacketBuilder ipcSender = null;

    private CallbackRegistry manager = null;

    private RosterManager settings = null;

    private DataManager responseData = null;

    /**
     * Non-null only from startCommands until cancelTimeout, which every end of a batch calls.
     */
    private TimeoutTask timeoutTask = null;

    /**
     * While true, responses no longer advance the queue or report a result. startCommands resets
     * it to false.
     */
    boolean cancelled = false;
    /**
     * Copy of the last batch, replayed from the start when the login listener sees STATE_OPEN with
     * entries still pending.
     */
    ArrayList<IntRange> savedCommands = null;


    /**
     * Registered for code 38 when the model is not an SnhBn model. It forwards to oHandler, then
     * advances the queue. Every listener below follows these same steps for its own code and
     * handler.
     */
    private FiListener mediaListener = new FiListener() {
        @Override
        public final void onReceive(int filter, PayloadI mediaData) {
            // Forwarding comes before the cancelled and queue checks. The outer dispatcher
            // therefore sees every response of this type, whether or not a batch is running.
            if (listeners != null && listeners.oHandler != null) {
                listeners.oHandler.onReceive(filter, mediaData);
            }

             // Once cancelled is true, responses still reach the outer handler above. However, the
             // queue does not advance and callback.onResult is not called. Only the timer is
             // stopped and the activity's default callback restored.
             if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            // This is the completion rule. Each entry is polled when it is sent, so the response
            // to the last command finds the queue empty. With three entries: start polls the first
            // (two left), response one polls the second (one left), response two polls the third
            // (none left), and response three reports its filter to callback. A response that
            // arrives while nothing is queued, such as a repeat after the batch ended, also
            // reaches callback.onResult, because the handler fields stay assigned.
            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

              // Every response hands the timer the 15000 ms limit again before the next command
              // goes out. This is the same limit startCommands sets with setTimeLimit. When
              // timeoutTask is null, for example after cancelTimeout, the remaining steps run with
              // no timer.
              if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
              }

            // The entry is removed before it is sent. That is what makes an empty queue at the
            // check above mean the last command has been answered.
            IntRange first = commandQueue.poll();
            // min selects the path: 0 sends the stored payload through sendResponse, and 1 sends a
            // get request through handleCommand. max is the command code in both cases.
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                // Any other min removes the entry without sending anything. No response then comes
                // back to advance the queue, so the batch can end only through the timeout.
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 38 on SnhBn models; forwards to pHandler.
     */
    private FjListener media6Listener = new FjListener() {
        @Override
        public final void onReceive(int filter, KeyedPayloadJ mediaData) {
            if (listeners != null && listeners.pHandler != null) {
                listeners.pHandler.onReceive(filter, mediaData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 89 when the model is not an SnhBn model; forwards to acHandler.
     */
    private FxListener vaListener = new FxListener() {
        @Override
        public final void onReceive(int filter, PayloadX vaData) {
            if (listeners != null && listeners.acHandler != null) {
                listeners.acHandler.onReceive(filter, vaData);
            }

             if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }


              if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
              }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 89 on SnhBn models; forwards to adHandler.
     */
    private FyListener va6Listener = new FyListener() {
        @Override
        public final void onReceive(int filter, KeyedPayloadY vaData) {
            if (listeners != null && listeners.adHandler != null) {
                listeners.adHandler.onReceive(filter, vaData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 154; forwards to bHandler.
     */
    private EwListener cmosListener = new EwListener() {
        @Override
        public final void onReceive(int filter, DataPayloadW cmosData) {

            if (listeners != null && listeners.bHandler != null) {
                listeners.bHandler.onReceive(filter, cmosData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 155; forwards to lHandler.
     */
    private FgListener googleListener = new FgListener() {
        @Override
        public final void onReceive(int filter, DataPayloadG googleData) {


            if (listeners != null && listeners.lHandler != null) {
                listeners.lHandler.onReceive(filter, googleData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 156; forwards to ajHandler.
     */
    private GdAltListener youtubeListener = new GdAltListener() {
        @Override
        public final void onReceive(int filter, DataPayloadD youtubeData) {

            if (listeners != null && listeners.ajHandler != null) {
                listeners.ajHandler.onReceive(filter, youtubeData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 165; forwards to jHandler.
     */
    private FeListener gDriveListener = new FeListener() {
        @Override
        public final void onReceive(int filter, DataPayloadE gDriveData) {
            if (listeners != null && listeners.jHandler != null) {
                listeners.jHandler.onReceive(filter, gDriveData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 167; forwards to kHandler.
     */
    private FfListener gDrivePinListener = new FfListener() {
        @Override
        public final void onReceive(int filter, EmptyPayload gDrivePinData) {
            if (listeners != null && listeners.kHandler != null) {
                listeners.kHandler.onReceive(filter, gDrivePinData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 166; forwards to iHandler.
     */
    private FdListener gDriveAuthUrlListener = new FdListener() {
        @Override
        public final void onReceive(int filter, DataPayloadF gDriveAuthUrlData) {
            if (listeners != null && listeners.iHandler != null) {
                listeners.iHandler.onReceive(filter, gDriveAuthUrlData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for both 157 and 1003; forwards to sHandler.
     */
    private FoListener picasaListener = new FoListener() {
        @Override
        public final void onReceive(int filter, DataPayloadO picasaData) {
            if (listeners != null && listeners.sHandler != null) {
                listeners.sHandler.onReceive(filter, picasaData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 24; forwards to yHandler.
     */
    private FuListener systemListener = new FuListener() {
        @Override
        public final void onReceive(int filter, CameraData systemData6xxx) {
            if (listeners != null && listeners.yHandler != null) {
                listeners.yHandler.onReceive(filter, systemData6xxx);
            }

             if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

              if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
              }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 15; forwards to qHandler.
     */
    private FkListener networkListener = new FkListener() {
        @Override
        public final void onReceive(int filter, DataPayloadK networkData) {
            if (listeners != null && listeners.qHandler != null) {
                listeners.qHandler.onReceive(filter, networkData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 151; forwards to afHandler.
     */
    private GaListener wirelessListener = new GaListener() {
        @Override
        public final void onReceive(int filter, DataPayloadS wirelessData) {
            if (listeners != null && listeners.afHandler != null) {
                listeners.afHandler.onReceive(filter, wirelessData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 1010; forwards to agHandler.
     */
    private GbListener wireless6Listener = new GbListener() {
        @Override
        public final void onReceive(int filter, DataPayloadB2 wirelessData6xxx) {
            if (listeners != null && listeners.agHandler != null) {
                listeners.agHandler.onReceive(filter, wirelessData6xxx);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 25; forwards name as well as the payload to abHandler.
     */
    private StringFwListener userListener = new StringFwListener() {
        @Override
        public final void onReceive(int filter, String name, ExtPayload userData) {
            if (listeners != null && listeners.abHandler != null) {
                listeners.abHandler.onReceive(filter, name, userData);
            }

             if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

              if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
              }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 18; forwards to eHandler.
     */
    private FbListener dateTimeListener = new FbListener() {
        @Override
        public final void onReceive(int filter, DataPayloadBa timeData) {
            if (listeners != null && listeners.eHandler != null) {
                listeners.eHandler.onReceive(filter, timeData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 46; forwards to uHandler.
     */
    private FqListener recordListener = new FqListener() {
        @Override
        public final void onReceive(int filter, RecordPayload recordData6xxx) {
            if (listeners != null && listeners.uHandler != null) {
                listeners.uHandler.onReceive(filter, recordData6xxx);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 36; forwards to tHandler.
     */
    private FpListener profileListener = new FpListener() {
        @Override
        public final void onReceive(int filter, ChannelBlock profileData) {
            if (listeners != null && listeners.tHandler != null) {
                listeners.tHandler.onReceive(filter, profileData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 94; forwards to cHandler.
     */
    private ExListener continuousListener = new ExListener() {
        @Override
        public final void onReceive(int filter, DataPayloadEx configuationData) {
            if (listeners != null && listeners.cHandler != null) {
                listeners.cHandler.onReceive(filter, configuationData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 50. It carries only the filter, which it forwards to akHandler.
     */
    private IntHandlerAk connectionListener = new IntHandlerAk() {
        @Override
        public final void onReceive(int filter) {
            if (listeners != null && listeners.akHandler != null) {
                listeners.akHandler.onReceive(filter);
            }
            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 80; forwards to fhHandler.
     */
    private FhListener imageListener = new FhListener() {
        @Override
        public final void onReceive(int filter, JidPayload imageData6xxx) {
            if (listeners != null && listeners.fhHandler != null) {
                listeners.fhHandler.onReceive(filter, imageData6xxx);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 149; forwards to evHandler.
     */
    private EvListener adListener = new EvListener() {
        @Override
        public final void onReceive(int filter, DataPayloadB adData6xxx) {
            if (listeners != null && listeners.evHandler != null) {
                listeners.evHandler.onReceive(filter, adData6xxx);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 101; forwards to fzHandler.
     */
    private FzListener videoListener = new FzListener() {
        @Override
        public final void onReceive(int filter, DataPayloadZ videoData6xxx) {
            if (listeners != null && listeners.fzHandler != null) {
                listeners.fzHandler.onReceive(filter, videoData6xxx);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 1001; forwards to gcHandler.
     */
    private GcListener xmppConfigListener = new GcListener() {
        @Override
        public final void onReceive(int filter, DataPayloadC xmppData6xxx) {
            if (listeners != null && listeners.gcHandler != null) {
                listeners.gcHandler.onReceive(filter, xmppData6xxx);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 1002; forwards to gdHandler.
     */
    private GdListener youtubeConfigListener = new GdListener() {
        @Override
        public final void onReceive(int filter, DataPayloadD youtubeData) {
            if (listeners != null && listeners.gdHandler != null) {
                listeners.gdHandler.onReceive(filter, youtubeData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 1008; forwards to flHandler.
     */
    private FlListener network6Listener = new FlListener() {
        @Override
        public final void onReceive(int filter, DataPayloadL networkData6xxx) {
            if (listeners != null && listeners.flHandler != null) {
                listeners.flHandler.onReceive(filter, networkData6xxx);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 1009; forwards to fmHandler.
     */
    private FnListener ifExListener = new FnListener() {
        @Override
        public final void onReceive(int filter, DataPayloadN ifExData6xxx) {
            if (listeners != null && listeners.fmHandler != null) {
                listeners.fmHandler.onReceive(filter, ifExData6xxx);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Registered for code 1014; forwards to faHandler.
     */
    private FmListener dot11Listener = new FmListener() {
        @Override
        public final void onReceive(int filter, DataPayloadM dot11Data6xxx) {
            if (listeners != null && listeners.faHandler != null) {
                listeners.faHandler.onReceive(filter, dot11Data6xxx);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Registered for code 1016; forwards to fdHandler.
     */
    private FaListener currentInterfaceListener = new FaListener() {
        @Override
        public final void onReceive(int filter, DataPayloadA currentInterfaceData) {
            if (listeners != null && listeners.fdHandler != null) {
                listeners.fdHandler.onReceive(filter, currentInterfaceData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 45; forwards to ftHandler.
     */
    private FtListener storageListener = new FtListener() {
        @Override
        public final void onReceive(int filter, KeyedPayload storageData) {
            if (listeners != null && listeners.ftHandler != null) {
                listeners.ftHandler.onReceive(filter, storageData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 150; forwards only the filter to gHandler.
     */
    private IntHandlerG deviceStateListener = new IntHandlerG() {
        @Override
        public final void onReceive(int filter) {
            if (listeners != null && listeners.gHandler != null) {
                listeners.gHandler.onReceive(filter);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 1011; forwards only the filter to hHandler.
     */
    private IntHandlerH sensorListener = new IntHandlerH() {
        @Override
        public final void onReceive(int filter) {
            if (listeners != null && listeners.hHandler != null) {
                listeners.hHandler.onReceive(filter);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 47; forwards to wHandler.
     */
    private FrAltListener recordSearchListener = new FrAltListener() {
        @Override
        public final void onReceive(int filter, RecordSearchPayload recordSearchData) {
            if (listeners != null && listeners.wHandler != null) {
                listeners.wHandler.onReceive(filter, recordSearchData);
            }

             if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

              if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 59; forwards to vHandler.
     */
    private FrListener recordSearchDetailListener = new FrListener() {
        @Override
        public final void onReceive(int filter, RecordSearchPayload recordSearchData) {
            if (listeners != null && listeners.vHandler != null) {
                listeners.vHandler.onReceive(filter, recordSearchData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
            }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 152; forwards to aaHandler.
     */
    private EyListener timeSearchListener = new EyListener() {
        @Override
        public final void onReceive(int filter, DataPayloadY continuousData) {
            if (listeners != null && listeners.aaHandler != null) {
                listeners.aaHandler.onReceive(filter, continuousData);
            }


            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

              if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
              }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for code 153; forwards to zHandler.
     */
    private FvListener timeSearchDetailListener = new FvListener() {
        @Override
        public final void onReceive(int filter, DataPayloadV timeSearchDetailData) {
            if (listeners != null && listeners.zHandler != null) {
                listeners.zHandler.onReceive(filter, timeSearchDetailData);
            }


            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                callback.onResult(filter);
                return;
            }

              if (timeoutTask != null) {
                timeoutTask.startTimer2(15000);
              }

            IntRange first = commandQueue.poll();
            switch (first.min) {
                case 0:
                    sendResponse(first.max);
                    break;
                case 1:
                    handleCommand(first.max);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * context must be a BaseActivity, because every end of a batch casts it to call
     * initDefaultCallBack. responseInterface may be null, in which case responses are not
     * forwarded.
     */
    public CommandDispatcher2(
            IpcCallback callback,
            ResponseDispatcher responseInterface,
            Context context, String sessionId) {
        ipcSender = PacketBuilder.getInstance();
        settings = RosterManager.getInstance();
        // A concurrent queue is used because entries are polled in listener callbacks and cleared
        // from the login listener, as well as filled in startCommands.
        commandQueue = new ConcurrentLinkedQueue<IntRange>();

        this.callback = callback;
        this.listeners = responseInterface;
        this.context = context;
        this.sessionId = sessionId;


    }


    /**
     * Starts a batch. It registers handlers, queues the entries, starts the 15000 ms timer and
     * sends the first entry. Each later entry is sent from a listener when the previous response
     * arrives. Calling this while a batch runs replaces that batch's queue and timer. A replay
     * from the login listener calls this again, which registers a fresh login listener capturing
     * the same dataManager.
     */
    public final void startCommands(
            ArrayList<IntRange> cmdList,
            final DataManager dataManager) {


        try {
            // A null or empty list returns before any state changes. The login listener is not
            // registered, the timer is untouched, and callback never receives a result.
            if (cmdList == null || cmdList.size() == 0) return;

            // The listener captures dataManager, so a replay after reconnecting sends the same
            // payloads as the original run.
            LoginManager.getInstance().setOnLoginStatusListener(new LoginStatusListener() {

                @Override
                public void onLoginStatus(CallManager.LoginState loginState, CallManager.LogoutReason logoutReason) {
                    switch (loginState) {
                        case STATE_OPEN:
                            // A replay happens only while the batch still has entries pending and
                            // is not cancelled. The whole saved batch restarts from its first
                            // entry, not just the entries still queued, so commands that were
                            // already answered are sent again.
                            if(commandQueue != null && commandQueue.size() > 0 && !cancelled){
                                ((BaseActivity)context).resetTimeOutCheck();
                                commandQueue.clear();
                                // The clone is required. startCommands clears savedCommands before
                                // copying cmdList, so passing savedCommands itself would empty
                                // that list before it is copied, and the replay would queue
                                // nothing.
                                startCommands((ArrayList<IntRange>) savedCommands.clone(), dataManager);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

            // sendResponse takes its payloads from this DataManager. It has to be set before the
            // first send below.
            responseData = dataManager;
            // Each new batch clears the flag, so a cancel affects only the batch that was running
            // when it was set.
            cancelled = false;
            commandList = cmdList;
            // savedCommands is null on the first call.
            if (savedCommands != null)
                savedCommands.clear();
            // This is the copy used by the reconnect replay. An ArrayList clone is shallow, so the
            // IntRange entries are shared, but adding or removing entries in the caller's list
            // afterwards does not change what is replayed.
            savedCommands = (ArrayList<IntRange>) cmdList.clone();
            // Handlers for every code in the list are assigned before the first command goes out,
            // so even a quick first response finds its listener.
            FUNCTION(commandList);
            if (commandQueue != null) {
                commandQueue.clear();
                // Entries are queued in list order. A duplicate entry is queued and sent once per
                // occurrence.
                for (IntRange range : cmdList) {
                    commandQueue.offer(range);
                }
            }

            if(commandQueue != null && commandQueue.size() > 0) {
                // The first entry is polled before the timer starts, so the queue holds only the
                // remaining entries when responses begin to arrive.
                IntRange first = commandQueue.poll();
                // restart the response timeout for this batch of commands
                if (timeoutTask != null) {
                    // The previous timer is cancelled before being replaced. Left running, it
                    // could still expire during the new batch and report 2 to callback.
                    timeoutTask.cancel2();
                    timeoutTask = null;
                }
                timeoutTask = new TimeoutTask(new ResultCallback<Integer>() {
                    @Override
                    public final void onResult(int result) {
                        // Only 203, which doWork returns when the time limit has passed, is acted
                        // on. The 202 returned for a stop or an interrupt leads to nothing here,
                        // so cancelTimeout never produces a result.
                        if (result == 203) {
                            cancelTimeout();
                            ((BaseActivity)context).initDefaultCallBack();
                            // The caller receives 2 here instead of a response filter. The entries
                            // still in the queue are not cleared.
                            callback.onResult(2);
                        }
                    }
                });
                timeoutTask.setTimeLimit(15000);
                timeoutTask.start();
                switch (first.min) {
                    case 0:
                        sendResponse(first.max);
                        break;
                    case 1:
                        handleCommand(first.max);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed. If one is thrown after the timer has started, that
            // timer still runs and can report 2. If one is thrown earlier, the caller gets no
            // result at all.
            e.printStackTrace();
        }
    }

    /**
     * Assigns, in this dispatcher's inherited handler fields, the listener for each command code
     * in the list, then registers this dispatcher with CallbackRegistry. Only max is read; min
     * plays no part. Codes without a case (for example 42, 115, 1022) get no listener from here.
     * Assignments are never cleared here, so handlers set for an earlier batch stay in place.
     */
    private void FUNCTION(ArrayList<IntRange> cmdList) {
        int value;
        String model;
        manager = CallbackRegistry.getInstance();
        for (IntRange range : cmdList) {
                value = range.max;
                // The model is looked up for every entry, although only codes 38 and 89 use it
                // here.
                model = settings.getModelName2(sessionId);
                switch (value) {
                    case 25:
                        abHandler = userListener;
                        break;
                    case 45:
                        ftHandler = storageListener;
                        break;
                    case 46:
                        uHandler = recordListener;
                        break;
                    case 47:
                        wHandler = recordSearchListener;
                        break;
                    case 149:
                        evHandler = adListener;
                        break;
                    case 150:
                        gHandler = deviceStateListener;
                        break;
                    case 151:
                        afHandler = wirelessListener;
                        break;
                    case 152:
                        aaHandler = timeSearchListener;
                        break;
                    case 153:
                        zHandler = timeSearchDetailListener;
                        break;
                    case 154:
                        bHandler = cmosListener;
                        break;
                    case 155:
                        lHandler = googleListener;
                        break;
                    case 156:
                        ajHandler = youtubeListener;
                        break;
                    case 157:
                        sHandler = picasaListener;
                        break;
                    case 165:
                        jHandler = gDriveListener;
                        break;
                    case 1001:
                        gcHandler = xmppConfigListener;
                        break;
                    case 1002:
                        gdHandler = youtubeConfigListener;
                        break;
                    case 1003:
                        // Code 1003 shares picasaListener and sHandler with 157. sendResponse and
                        // handleCommand also treat the two codes alike.
                        sHandler = picasaListener;
                        break;
                    case 1008:
                        flHandler = network6Listener;
                        break;
                    case 1009:
                        fmHandler = ifExListener;
                        break;
                    case 1010:
                        agHandler = wireless6Listener;
                        break;
                    case 1011:
                        hHandler = sensorListener;
                        break;
                    case 1014:
                        faHandler = dot11Listener;
                        break;
                    case 1016:
                        fdHandler = currentInterfaceListener;
                        break;
                    case 15:
                        qHandler = networkListener;
                        break;
                    case 166:
                        iHandler = gDriveAuthUrlListener;
                        break;
                    case 167:
                        kHandler = gDrivePinListener;
                        break;
                    case 24:
                        yHandler = systemListener;
                        break;
                    case 36:
                        tHandler = profileListener;
                        break;
                    case 38:
                        // sendResponse uses the same isSnhBnModel test to pick the payload for 38
                        // and 89. The listener registered here therefore matches the payload type
                        // sent for this model.
                        if (CameraUtils.isSnhBnModel(model)) {
                            pHandler = media6Listener;
                        } else {
                            oHandler = mediaListener;
                        }
                        break;
                    case 18:
                        eHandler = dateTimeListener;
                        break;
                    case 50:
                        akHandler = connectionListener;
                        break;
                    case 59:
                        vHandler = recordSearchDetailListener;
                        break;
                    case 80:
                        fhHandler = imageListener;
                        break;
                    case 89:
                        if (CameraUtils.isSnhBnModel(model)) {
                            adHandler = va6Listener;
                        } else {
                            acHandler = vaListener;
                        }
                        break;
                    case 94:
                        cHandler = continuousListener;
                        break;
                    case 101:
                        fzHandler = videoListener;
                        break;
                    default:
                        break;
                }
            }
        // Called once after the loop, when every handler field for this batch has been assigned.
        manager.setPushCallback(context, this);
    }

    /**
     * Sends the payload stored in responseData for one command code. It returns without sending
     * when sessionId is blank or responseData is null; nothing then comes back, so the step ends
     * only through the timeout.
     */
    private void sendResponse(final int value) {
        if(CameraUtils.isBlank(sessionId) || responseData == null)
            return;

        if (ipcSender == null) {
            ipcSender = PacketBuilder.getInstance();
        }
        // The model is passed to the sender for 156, 157, 1002 and 1003, and it chooses the
        // payload for 38 and 89.
        String model = settings.getModelName2(sessionId);
        switch (value) {
            // Codes whose case only breaks (25, 45, 47, 150 to 153, 1000, 1023, 35, 37, 59, 85,
            // 101) send nothing from here. For such an entry the queue moves on only when some
            // response reaches a registered listener, or the timer expires.
            case 25:
                break;
            case 45:
                break;
            case 46:
                ipcSender.sendPacketAlt(
                        responseData.recordPayload,
                        sessionId
                );
                break;
            case 47:
                break;
            case 149:
                ipcSender.sendPacket(
                        responseData.dataPayloadB,
                        sessionId
                );
                break;
            case 150:
                break;
            case 151:
                break;
            case 152:
                break;
            case 153:
                break;
            case 154:
                ipcSender.sendPacket(
                        responseData.dataPayloadW,
                        sessionId
                );
                break;
            case 155:
                ipcSender.sendPacket(
                        responseData.dataPayloadG,
                        sessionId
                );
                break;
            case 156:
                ipcSender.sendPacket(
                        responseData.dataPayloadD,
                        sessionId, model
                );
                break;
            case 157:
                ipcSender.sendPacket(
                        responseData.dataPayloadO,
                        sessionId, model
                );
                break;
            case 165:
                ipcSender.sendPacket(
                        responseData.dataPayloadE,
                        sessionId
                );
                break;
            case 167:
                ipcSender.sendPacket(
                        responseData.emptyPayload,
                        sessionId
                );
                break;
            case 1000:
                break;
            case 1001:
                ipcSender.sendPacket(
                        responseData.dataPayloadC,
                        sessionId
                );
                break;
            case 1002:
                // Code 1002 sends the same dataPayloadD as 156, but through sendPacketSelect.
                ipcSender.sendPacketSelect(
                        responseData.dataPayloadD,
                        sessionId, model
                );
                break;
           case 1003:
               ipcSender.sendPacket(
                        responseData.dataPayloadO,
                        sessionId, model
                );
               break;
            case 1008:
                ipcSender.sendPacket(
                        responseData.dataPayloadL,
                        sessionId
                );
                break;
            case 1009:
                ipcSender.sendPacket(
                        responseData.dataPayloadN,
                        sessionId);
                break;
            // Code 1022 sends recordPayload through sendPacket, while 46 sends the same field
            // through sendPacketAlt.
            case 1022:
                ipcSender.sendPacket(
                        responseData.recordPayload,
                        sessionId);
                break;
            case 1023:
                break;
            case 15:
                ipcSender.sendPacket(
                        responseData.dataPayloadK,
                        sessionId);
                break;
            case 24:
                ipcSender.sendPacket(
                        responseData.cameraData,
                        sessionId
                );
                break;
            case 35:
                break;
            case 36:
                ipcSender.sendPacket(
                        responseData.channelBlock,
                        sessionId
                );
                break;
            case 37:
                break;
            case 38:
                if (CameraUtils.isSnhBnModel(model)) {
                    ipcSender.sendPacket(
                            responseData.keyedPayloadJ,
                            sessionId
                    );
                } else {
                    ipcSender.sendPacket(
                            responseData.payloadI,
                            sessionId
                    );
                }
                break;
            case 18:
                ipcSender.sendPacket(
                        responseData.dataPayloadBa,
                        sessionId);
                break;
            case 50:
                // Code 50 takes nothing from responseData.
                ipcSender.sendCommand50(sessionId);
                break;
            case 59:
                break;
            case 80:
                ipcSender.sendPacket(
                        responseData.jidPayload,
                        sessionId
                );
                break;
            case 85:
                break;
            case 89:
                if (CameraUtils.isSnhBnModel(model)) {
                    ipcSender.sendPacket(
                            responseData.keyedPayloadY,
                            sessionId
                    );
                } else {
                    ipcSender.sendPacket(
                            responseData.payloadX,
                            sessionId
                    );
                }
                break;
            case 94:
                ipcSender.sendPacket(
                        responseData.dataPayloadEx,
                        sessionId
                );
                break;
            case 101:
                break;
            default:
                break;
        }

    }


    /**
     * Sends a get request for one command code. Unlike sendResponse, it does not check
     * responseData. Codes 15 and 1014 read from responseData, so a batch containing them needs a
     * non-null DataManager in startCommands.
     */
    private void handleCommand(int value) {
        if(CameraUtils.isBlank(sessionId))
            return;

        if (ipcSender == null) {
            ipcSender = PacketBuilder.getInstance();
        }
        String model = settings.getModelName2(sessionId);
        switch (value) {
            // Any code not listed falls to the default, which makes the same
            // requestGetPacket2(value, 0, sessionId) call. Only 25, 157, 1003, 1014 and 15 behave
            // differently.
            case 115:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 25:
                String packet = ipcSender.requestGetPacket2(value, 1, sessionId);
                try {
                    LoginManager.getInstance().sendChat(sessionId, "ipc://" + packet);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 42:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 45:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 46:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 47:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 149:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 150:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 151:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 152:
            case 153:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 154:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 155:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 157:
                // Codes 157 and 1003 go through the static sendPacketWithSuffix with the model;
                // value is not passed.
                PacketBuilder.sendPacketWithSuffix(sessionId, model);
                break;
            case 156:
            case 158:
            case 159:
            case 160:
            case 161:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 165:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 166:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 1000:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 1001:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 1002:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 1004:
            case 1005:
            case 1006:
            case 1007:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 1003:
                PacketBuilder.sendPacketWithSuffix(sessionId, model);
                break;
            case 1008:
            case 1009:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 1010:
            case 1011:
            case 1012:
            case 1013:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 1014:
                // The rule id is read from responseData.dataPayloadL, the payload that code 1008
                // sends in sendResponse.
                String ruleID = responseData.dataPayloadL.getValue(DataPayloadL.KEY_RULE_ID);
                ipcSender.requestTokenPacket(sessionId, ruleID);
                break;
            case 1022:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 1023:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 15:
                // Code 15 sends the stored dataPayloadK and then a get request for 15. That is two
                // packets for a single queue entry.
                ipcSender.sendPacket(
                        responseData.dataPayloadK,
                        sessionId);
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 24:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 35:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 36:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 37:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 38:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 18:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 50:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 59:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 80:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 85:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 89:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 94:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            case 101:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
            default:
                ipcSender.requestGetPacket2(value, 0, sessionId);
                break;
        }
    }


    /**
     * Stops and drops the timer. Nulling it also stops the listeners from handing it a new limit
     * afterwards. A second call does nothing.
     */
    final void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel2();
            timeoutTask = null;
        }
    }

    /**
     * Checks once a second for a stop or an expired limit. Its result goes to the ResultCallback
     * created in startCommands.
     */
    final class TimeoutTask extends TimedWorker {
        public TimeoutTask(ResultCallback<Integer> callback) {
            super(callback);
        }

        @Override
        public final void onBegin() {

        }


        // returns 202 when stopped, 203 when the time limit has passed
        @Override
        public final int doWork() {

            try {
                while (true) {
                    // The limit is checked only once per second, so expiry is noticed up to a
                    // second late. With 15000 ms, the result comes between about 15 s and 16 s
                    // after the start.
                    Thread.sleep(1000);
                    // stopped is checked before isTimedOut, so a stop seen in the same tick as
                    // expiry gives 202, not 203.
                    if (stopped) return 202;
                    if (isTimedOut())
                        return 203;
                }
            } catch (InterruptedException e) {
                // An interrupt is treated as a stop (202), so interrupting the thread never
                // reports a timeout.
                return 202;
            } catch (Exception e) {
                // Any other exception also gives 202.
                e.printStackTrace();
                return 202;
            }
        }

        @Override
        public final void onTimedOut() {
        }

        @Override
        public final void onStopped() {
        }

        @Override
        public final Object onComplete(int result) {
            return null;
        }
    }

}
