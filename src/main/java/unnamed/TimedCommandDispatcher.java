/*
 * Runs a batch of camera commands one at a time and reports once the batch ends. startCommands
 * points the inherited handler fields at this class's listeners for every code in the list and
 * registers with CallbackRegistry. It then queues the entries, starts a TimeoutTask and sends the
 * first entry, as a set through sendResponse or as a get through handleCommand. Each response
 * lands in one of the listeners, which forwards it to the outer ResponseDispatcher and then either
 * sends the next queued entry or ends the batch with the response filter. The timer ends the batch
 * with 2 instead, and a reconnect through LoginManager replays the saved batch.
 */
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
public class TimedCommandDispatcher extends ResponseDispatcher {
    static String TAG = "hl";
    /**
     * This is the outer dispatcher. Each listener first forwards its response to the matching
     * handler here, then advances the queue. When it is null, nothing is forwarded.
     */
    private ResponseDispatcher listeners = null;

    /**
     * Receives a response filter when a listener ends a batch, or 2 when the timer does.
     */
    IpcCallback callback = null;
    /**
     * Cast to BaseActivity at every batch end and on replay, and handed to CallbackRegistry in
     * FUNCTION.
     */
    Context context = null;
    /**
     * Identifies the camera for every send and is the key for the model lookup; a blank id makes
     * sendResponse and handleCommand return without sending.
     */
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
    /**
     * Singleton sender, fetched again in the send methods whenever it is null.
     */
    private PacketBuilder ipcSender = null;

    /**
     * Looked up again each time FUNCTION runs, just before this dispatcher registers with it.
     */
    private CallbackRegistry manager = null;

    /**
     * Supplies the model name for sessionId, which decides the code 38 and 89 paths and is passed
     * to some senders.
     */
    private RosterManager settings = null;

    /**
     * Payload source for set entries, replaced on each startCommands; while it is null,
     * sendResponse sends nothing.
     */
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
     * Registered for code 38 when the model is not an SnhBn model. It forwards to timeWindowListener, then
     * advances the queue. Every listener below follows these same steps for its own code and
     * handler.
     */
    private TimeWindowListener mediaListener = new TimeWindowListener() {
        // Used only on models where isSnhBnModel is false, the same models for which sendResponse
        // sends timeWindowBlock for code 38.
        @Override
        public final void onResponse(int filter, TimeWindowBlock mediaData) {
            // Forwarding comes before the cancelled and queue checks. The outer dispatcher
            // therefore sees every response of this type, whether or not a batch is running.
            if (listeners != null && listeners.timeWindowListener != null) {
                listeners.timeWindowListener.onResponse(filter, mediaData);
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
                // initDefaultCallBack runs before onResult, so the activity already has its
                // default handlers back when the caller learns the result.
                callback.onResult(filter);
                return;
            }

              // Every response hands the timer the 15000 ms limit again before the next command
              // goes out. This is the same limit startCommands sets with setTimeout. When
              // timeoutTask is null, for example after cancelTimeout, the remaining steps run with
              // no timer.
              if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 38 on SnhBn models; forwards to timerListener.
     */
    private TimerListener media6Listener = new TimerListener() {
        // Used only on SnhBn models, the same models for which sendResponse sends timerBlock for
        // code 38.
        @Override
        public final void onResponse(int filter, TimerBlock mediaData) {
            if (listeners != null && listeners.timerListener != null) {
                listeners.timerListener.onResponse(filter, mediaData);
            }

            // cancelled is set only by the timer callback, so reaching this branch means the batch
            // has already reported 2; a late 38 response is forwarded but not counted.
            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // Example: with batch [(0,38)] on such a model, startCommands polls the entry and
                // sends timerBlock, so the queue is already empty and this first response reports
                // its filter.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
            }

            IntRange first = commandQueue.poll();
            // The next entry may carry any code. It is sent from this listener, even though this
            // listener handles only 38 responses.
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
     * Registered for code 89 when the model is not an SnhBn model; forwards to flagRecordListener.
     */
    private FlagRecordListener vaListener = new FlagRecordListener() {
        // Used for code 89 on models where isSnhBnModel is false, the same models for which
        // sendResponse sends flagRecord rather than ipcConfigRecord.
        @Override
        public final void onResponse(int filter, FlagRecord vaData) {
            if (listeners != null && listeners.flagRecordListener != null) {
                // The outer flagRecordListener gets the FlagRecord exactly as received, before any
                // batch bookkeeping.
                listeners.flagRecordListener.onResponse(filter, vaData);
            }

             if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // Example: with batch [(1,89),(1,24)], startCommands sends the 89 get. The 89
                // response, handled here, polls and sends the 24 get, and the 24 response in
                // systemListener then finds the queue empty and reports.
                callback.onResult(filter);
                return;
            }


              if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
              }

            // The switch that follows repeats the dispatch in startCommands, so an entry is sent
            // the same way whether it is first in the batch or later.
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
     * Registered for code 89 on SnhBn models; forwards to ipcConfigListener.
     */
    private IpcConfigListener va6Listener = new IpcConfigListener() {
        // Used for code 89 on SnhBn models, matching sendResponse's choice of ipcConfigRecord for
        // those models.
        @Override
        public final void onResponse(int filter, IpcConfigRecord vaData) {
            if (listeners != null && listeners.ipcConfigListener != null) {
                listeners.ipcConfigListener.onResponse(filter, vaData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // The filter passed on comes from this response, so a get batch ending with 89
                // reports whatever filter that response carries.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
            }

            // For an 89 entry the model is looked up again when the payload is sent, with the same
            // test FUNCTION used.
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
     * Registered for code 154; forwards to armingListener.
     */
    private ArmingListener cmosListener = new ArmingListener() {
        // Code 154: a set entry sends armingBlock through sendPacket, and a get entry goes through
        // handleCommand's plain requestGetPacket(154, 0, sessionId).
        @Override
        public final void onResponse(int filter, ArmingBlock cmosData) {

            if (listeners != null && listeners.armingListener != null) {
                listeners.armingListener.onResponse(filter, cmosData);
            }

            // Late responses still reach the outer armingListener above, but from here they only
            // stop the timer and restore the default callback.
            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // Example: with batch [(0,154),(1,154)], the set goes out first. Its response,
                // handled here, polls and sends the get, and the get's response, also handled
                // here, reports.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 155; forwards to switchListener.
     */
    private SwitchListener googleListener = new SwitchListener() {
        // Code 155: a set entry sends switchBlock, and a get entry sends a plain get request.
        @Override
        public final void onResponse(int filter, SwitchBlock googleData) {


            // Forwarding also happens outside a batch, as long as an earlier FUNCTION call
            // assigned this listener to switchListener.
            if (listeners != null && listeners.switchListener != null) {
                listeners.switchListener.onResponse(filter, googleData);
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
                // After this return the batch is over, and nothing more is sent until
                // startCommands runs again.
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 156; forwards to configStringListener.
     */
    private ConfigStringListener youtubeListener = new ConfigStringListener() {
        // Code 156: a set entry sends configStringRecord together with the model, and a get entry
        // shares handleCommand's plain case with 158 to 161.
        @Override
        public final void onResponse(int filter, ConfigStringRecord youtubeData) {

            if (listeners != null && listeners.configStringListener != null) {
                listeners.configStringListener.onResponse(filter, youtubeData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // The result is reported whether or not the 156 payload was accepted; only the
                // filter tells the caller.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
            }

            // Example: for batch [(0,156),(0,1002)], the response here polls 1002, which sends the
            // same configStringRecord again through sendPacketSelect.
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
     * Registered for code 165; forwards to powerListener.
     */
    private PowerListener gDriveListener = new PowerListener() {
        // Code 165: a set entry sends powerBlock, and a get entry sends a plain get request.
        @Override
        public final void onResponse(int filter, PowerBlock gDriveData) {
            if (listeners != null && listeners.powerListener != null) {
                listeners.powerListener.onResponse(filter, gDriveData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // Example: for batch [(1,165)], startCommands already polled the only entry, so
                // this first response ends the batch.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 167; forwards to recordListener.
     */
    private RecordListener gDrivePinListener = new RecordListener() {
        // Code 167: a set entry sends recordBlock. handleCommand has no case for 167, so a get
        // goes through its default, the same plain requestGetPacket call.
        @Override
        public final void onResponse(int filter, RecordBlock gDrivePinData) {
            if (listeners != null && listeners.recordListener != null) {
                // This is the inherited recordListener of the outer dispatcher, reached through
                // listeners; inside FUNCTION the name recordListener alone means this class's code
                // 46 field.
                listeners.recordListener.onResponse(filter, gDrivePinData);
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
                timeoutTask.startTimer(15000);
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
     * Registered for code 166; forwards to blobListener.
     */
    private BlobListener gDriveAuthUrlListener = new BlobListener() {
        // Code 166 has no case in sendResponse, so a set entry for it sends nothing; only a get
        // entry puts a plain request out.
        @Override
        public final void onResponse(int filter, BlobBlock gDriveAuthUrlData) {
            if (listeners != null && listeners.blobListener != null) {
                listeners.blobListener.onResponse(filter, gDriveAuthUrlData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // Example: for batch [(1,166)], the get is sent in startCommands and the response
                // here reports at once.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for both 157 and 1003; forwards to labelListener.
     */
    private LabelListener picasaListener = new LabelListener() {
        // One listener serves two codes: both 157 and 1003 point labelListener at it. Both send
        // labelBlock with the model for a set and call sendPacketWithSuffix for a get.
        @Override
        public final void onResponse(int filter, LabelBlock picasaData) {
            if (listeners != null && listeners.labelListener != null) {
                listeners.labelListener.onResponse(filter, picasaData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // Responses to 157 and 1003 both end here, so the caller sees only the filter, not
                // which of the two codes answered.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
            }

            // Example: batch [(1,157),(1,1003)] calls sendPacketWithSuffix twice with the same
            // arguments; the second call is polled here after the first response.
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
     * Registered for code 24; forwards to deviceInfoListener.
     */
    private DeviceInfoListener systemListener = new DeviceInfoListener() {
        // Code 24: a set entry sends deviceInfoRecord, and a get entry sends a plain get request.
        @Override
        public final void onResponse(int filter, DeviceInfoRecord systemData6xxx) {
            if (listeners != null && listeners.deviceInfoListener != null) {
                listeners.deviceInfoListener.onResponse(filter, systemData6xxx);
            }

             if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // Example: for batch [(1,24),(0,24)], the get goes out first. Its response here
                // polls the set and sends deviceInfoRecord, and the set's response, also here,
                // ends the batch.
                callback.onResult(filter);
                return;
            }

              if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 15; forwards to credentialListener.
     */
    private CredentialListener networkListener = new CredentialListener() {
        // Code 15: handleCommand's get sends two packets, credentialBlock first and then the get
        // request. A set entry sends only credentialBlock.
        @Override
        public final void onResponse(int filter, CredentialBlock networkData) {
            if (listeners != null && listeners.credentialListener != null) {
                listeners.credentialListener.onResponse(filter, networkData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // Example: for batch [(1,15)], both packets go out from startCommands, and the
                // first response handled here ends the batch.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 151; forwards to channelListListener.
     */
    private ChannelListListener wirelessListener = new ChannelListListener() {
        // Code 151: sendResponse has an empty case for it, so only a get entry sends anything.
        @Override
        public final void onResponse(int filter, ChannelListReader wirelessData) {
            if (listeners != null && listeners.channelListListener != null) {
                listeners.channelListListener.onResponse(filter, wirelessData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // With a get-only batch such as [(1,151)], this is the sole response, and its
                // filter is reported.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 1010; forwards to modelChannelListListener.
     */
    private ModelChannelListListener wireless6Listener = new ModelChannelListListener() {
        // Code 1010 has no case in sendResponse; handleCommand groups it with 1011 to 1013 for a
        // plain get.
        @Override
        public final void onResponse(int filter, ModelChannelListReader wirelessData6xxx) {
            if (listeners != null && listeners.modelChannelListListener != null) {
                listeners.modelChannelListListener.onResponse(filter, wirelessData6xxx);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // The ModelChannelListReader is forwarded above before this result, so the outer
                // handler can read it before the caller hears that the batch ended.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 25; forwards name as well as the payload to deviceNameListener.
     */
    private DeviceNameListener userListener = new DeviceNameListener() {
        @Override
        public final void onResponse(int filter, String name, DeviceNameRecord userData) {
            if (listeners != null && listeners.deviceNameListener != null) {
                // Unlike the other listeners, this one forwards the extra name argument as well as
                // the record.
                listeners.deviceNameListener.onResponse(filter, name, userData);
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
                timeoutTask.startTimer(15000);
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
     * Registered for code 18; forwards to configListener.
     */
    private ConfigListener dateTimeListener = new ConfigListener() {
        // Code 18: a set entry sends configBlock, and a get entry sends a plain get request.
        @Override
        public final void onResponse(int filter, ConfigBlock timeData) {
            if (listeners != null && listeners.configListener != null) {
                listeners.configListener.onResponse(filter, timeData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // Example: for batch [(0,18)], configBlock is sent in startCommands, and the first
                // response here reports.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 46; forwards to flagBlockListener.
     */
    private FlagBlockListener recordListener = new FlagBlockListener() {
        // This field's name hides the inherited recordListener, which is why FUNCTION writes
        // super.recordListener for code 167. Code 46 sets go through sendPacketAlt with flagBlock.
        @Override
        public final void onResponse(int filter, FlagBlock recordData6xxx) {
            if (listeners != null && listeners.flagBlockListener != null) {
                listeners.flagBlockListener.onResponse(filter, recordData6xxx);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // A get for 46 is a plain request, so a batch [(1,46)] ends with the first
                // response here.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 36; forwards to channelListener.
     */
    private ChannelListener profileListener = new ChannelListener() {
        // This field's name hides the inherited profileListener, which is why FUNCTION writes
        // super.profileListener for code 1009. Code 36 sets send channelBlock.
        @Override
        public final void onResponse(int filter, ChannelBlock profileData) {
            if (listeners != null && listeners.channelListener != null) {
                listeners.channelListener.onResponse(filter, profileData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // Example: for batch [(0,36),(1,36)], the set response here polls the get, and the
                // get response, also here, reports.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 94; forwards to readyListener.
     */
    private ReadyListener continuousListener = new ReadyListener() {
        // Code 94: a set entry sends readyBlock, and a get entry sends a plain get request.
        @Override
        public final void onResponse(int filter, ReadyBlock configuationData) {
            if (listeners != null && listeners.readyListener != null) {
                listeners.readyListener.onResponse(filter, configuationData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // The filter of this last response is what the caller receives, for a set or a get
                // batch alike.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 50. It carries only the filter, which it forwards to resultListener.
     */
    private ResultListener connectionListener = new ResultListener() {
        // Code 50: a set entry calls sendCommand50 without any payload, and the response carries
        // only a filter, which is all that is forwarded.
        @Override
        public final void onResponse(int filter) {
            if (listeners != null && listeners.resultListener != null) {
                listeners.resultListener.onResponse(filter);
            }
            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // Example: for batch [(0,50)], sendCommand50 goes out in startCommands and this
                // response ends the batch.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 80; forwards to statusListener.
     */
    private StatusListener imageListener = new StatusListener() {
        // Code 80: a set entry sends statusBlock, and a get entry sends a plain get request.
        @Override
        public final void onResponse(int filter, StatusBlock imageData6xxx) {
            if (listeners != null && listeners.statusListener != null) {
                listeners.statusListener.onResponse(filter, imageData6xxx);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // A batch such as [(1,80),(0,80)] reads first and writes second; the write's
                // response ends it here.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 149; forwards to modeListener.
     */
    private ModeListener adListener = new ModeListener() {
        // Code 149: a set entry sends modeBlock, and a get entry sends a plain get request.
        @Override
        public final void onResponse(int filter, ModeBlock adData6xxx) {
            if (listeners != null && listeners.modeListener != null) {
                listeners.modeListener.onResponse(filter, adData6xxx);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // Example: for batch [(0,149)], modeBlock goes out in startCommands and the
                // response here reports.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 101; forwards to alarmFlagListener.
     */
    private AlarmFlagListener videoListener = new AlarmFlagListener() {
        // Code 101: sendResponse has an empty case for it, so only a get entry sends anything.
        @Override
        public final void onResponse(int filter, AlarmFlagRecord videoData6xxx) {
            if (listeners != null && listeners.alarmFlagListener != null) {
                listeners.alarmFlagListener.onResponse(filter, videoData6xxx);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // In a get batch ending with 101, this response's filter is the result.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 1001; forwards to enabledFlagListener.
     */
    private EnabledFlagListener xmppConfigListener = new EnabledFlagListener() {
        // Code 1001: a set entry sends enabledFlagRecord, and a get entry sends a plain get
        // request.
        @Override
        public final void onResponse(int filter, EnabledFlagRecord xmppData6xxx) {
            if (listeners != null && listeners.enabledFlagListener != null) {
                listeners.enabledFlagListener.onResponse(filter, xmppData6xxx);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // Example: for batch [(1,1001),(0,1001)], the set is polled here after the get's
                // response, and its own response reports.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 1002; forwards to configStringAltListener.
     */
    private ConfigStringAltListener youtubeConfigListener = new ConfigStringAltListener() {
        // Code 1002: a set entry sends the same configStringRecord as 156, through
        // sendPacketSelect. A get entry sends a plain get request.
        @Override
        public final void onResponse(int filter, ConfigStringRecord youtubeData) {
            if (listeners != null && listeners.configStringAltListener != null) {
                listeners.configStringAltListener.onResponse(filter, youtubeData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // Because 156 and 1002 read one shared field, both send the same record when a
                // batch holds both codes.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 1008; forwards to optionListener.
     */
    private OptionListener network6Listener = new OptionListener() {
        // Code 1008: a set entry sends optionBlock. handleCommand's 1014 path later reads its rule
        // id from that same optionBlock.
        @Override
        public final void onResponse(int filter, OptionBlock networkData6xxx) {
            if (listeners != null && listeners.optionListener != null) {
                listeners.optionListener.onResponse(filter, networkData6xxx);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // Example: for batch [(0,1008),(1,1014)], the 1008 response here polls 1014, whose
                // request uses the rule id taken from optionBlock.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 1009; forwards to profileListener.
     */
    private ProfileListener ifExListener = new ProfileListener() {
        // Code 1009: installed through super.profileListener. A set entry sends profileBlock, and
        // a get entry sends a plain get request.
        @Override
        public final void onResponse(int filter, ProfileBlock ifExData6xxx) {
            if (listeners != null && listeners.profileListener != null) {
                listeners.profileListener.onResponse(filter, ifExData6xxx);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // For batch [(1,1009)], the only request goes out in startCommands, and this
                // response reports.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 1014; forwards to hashListener.
     */
    private HashListener dot11Listener = new HashListener() {
        // Code 1014 has no case in sendResponse. Its get reads a rule id from
        // responseData.optionBlock and sends it through requestTokenPacket.
        @Override
        public final void onResponse(int filter, HashBlock dot11Data6xxx) {
            if (listeners != null && listeners.hashListener != null) {
                listeners.hashListener.onResponse(filter, dot11Data6xxx);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // A batch ending with (1,1014) reports here the filter of the token response.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 1016; forwards to deviceConfigListener.
     */
    private DeviceConfigListener currentInterfaceListener = new DeviceConfigListener() {
        // Code 1016 has no case in sendResponse or handleCommand; a get therefore takes
        // handleCommand's default plain request.
        @Override
        public final void onResponse(int filter, SerialBlock currentInterfaceData) {
            if (listeners != null && listeners.deviceConfigListener != null) {
                listeners.deviceConfigListener.onResponse(filter, currentInterfaceData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // For batch [(1,1016)], this first response ends the batch.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 45; forwards to nameListener.
     */
    private NameListener storageListener = new NameListener() {
        // Code 45: sendResponse has an empty case for it, so only a get entry sends anything.
        @Override
        public final void onResponse(int filter, NameRecord storageData) {
            if (listeners != null && listeners.nameListener != null) {
                listeners.nameListener.onResponse(filter, storageData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // For a get-only batch such as [(1,45)], this first response reports.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 150; forwards only the filter to replyListener.
     */
    private ReplyListener deviceStateListener = new ReplyListener() {
        // Code 150: only a get entry sends anything, and the response carries only a filter, which
        // is all that is forwarded.
        @Override
        public final void onResponse(int filter) {
            if (listeners != null && listeners.replyListener != null) {
                listeners.replyListener.onResponse(filter);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // The filter is reported exactly as received, with no payload to inspect.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 1011; forwards only the filter to responseCodeListener.
     */
    private ResponseCodeListener sensorListener = new ResponseCodeListener() {
        // Code 1011 has no case in sendResponse; its get is handleCommand's plain request, shared
        // with 1010, 1012 and 1013, and only a filter comes back.
        @Override
        public final void onResponse(int filter) {
            if (listeners != null && listeners.responseCodeListener != null) {
                listeners.responseCodeListener.onResponse(filter);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // For batch [(1,1011)], this filter-only response is the result.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 47; forwards to timeLineAltListener.
     */
    private TimeLineAltListener recordSearchListener = new TimeLineAltListener() {
        // Code 47: only a get entry sends anything. The RecordSearchPayload goes to
        // timeLineAltListener, while the same payload type from code 59 goes to timeLineListener.
        @Override
        public final void onResponse(int filter, RecordSearchPayload recordSearchData) {
            if (listeners != null && listeners.timeLineAltListener != null) {
                listeners.timeLineAltListener.onResponse(filter, recordSearchData);
            }

             if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // For batch [(1,47),(1,59)], the 47 response here polls and sends the 59 get.
                callback.onResult(filter);
                return;
            }

              if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 59; forwards to timeLineListener.
     */
    private TimeLineListener recordSearchDetailListener = new TimeLineListener() {
        // Code 59: only a get entry sends anything, since sendResponse has an empty case for it.
        @Override
        public final void onResponse(int filter, RecordSearchPayload recordSearchData) {
            if (listeners != null && listeners.timeLineListener != null) {
                listeners.timeLineListener.onResponse(filter, recordSearchData);
            }

            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // Continuing the example [(1,47),(1,59)], the 59 response here finds the queue
                // empty and reports.
                callback.onResult(filter);
                return;
            }

            if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 152; forwards to counterListener.
     */
    private CounterListener timeSearchListener = new CounterListener() {
        // Code 152: only a get entry sends anything; handleCommand sends 152 and 153 through one
        // shared case.
        @Override
        public final void onResponse(int filter, CounterBlock continuousData) {
            if (listeners != null && listeners.counterListener != null) {
                listeners.counterListener.onResponse(filter, continuousData);
            }


            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // For batch [(1,152),(1,153)], the 152 response here polls and sends the 153 get.
                callback.onResult(filter);
                return;
            }

              if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
     * Registered for code 153; forwards to startTimeListener.
     */
    private StartTimeListener timeSearchDetailListener = new StartTimeListener() {
        // Code 153: only a get entry sends anything.
        @Override
        public final void onResponse(int filter, StartTimeTable timeSearchDetailData) {
            if (listeners != null && listeners.startTimeListener != null) {
                listeners.startTimeListener.onResponse(filter, timeSearchDetailData);
            }


            if (cancelled) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                return;
            }

            if (commandQueue == null || commandQueue.size() == 0) {
                cancelTimeout();
                ((BaseActivity)context).initDefaultCallBack();
                // Continuing the example [(1,152),(1,153)], the 153 response here ends the batch.
                callback.onResult(filter);
                return;
            }

              if (timeoutTask != null) {
                timeoutTask.startTimer(15000);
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
    public TimedCommandDispatcher(
            IpcCallback callback,
            ResponseDispatcher responseInterface,
            Context context, String sessionId) {
        // Both singletons are fetched once here; the send methods fetch the sender again only if
        // it is null.
        ipcSender = PacketBuilder.getInstance();
        settings = RosterManager.getInstance();
        // A concurrent queue is used because entries are polled in listener callbacks and cleared
        // from the login listener, as well as filled in startCommands.
        commandQueue = new ConcurrentLinkedQueue<IntRange>();

        this.callback = callback;
        // May be null, in which case the listeners still drive the batch but forward nothing.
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
            LoginManager.getInstance().setOnLoginStatusListener(new LoginManager.SHCLoginStatusListener() {

                // Registered anew on every call with a non-empty list, capturing this dispatcher.
                @Override
                public void OnLoginStatus(CallManager.LoginState loginState, CallManager.LogoutReason logoutReason) {
                    // Only STATE_OPEN leads anywhere; other states and the logout reason are
                    // ignored.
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
            // The caller's list is kept as is and handed to FUNCTION below.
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
                    // offer on a ConcurrentLinkedQueue does not reject entries, so the queue ends
                    // up with exactly the list's entries in list order.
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
                    timeoutTask.cancel();
                    timeoutTask = null;
                }
                // A new TimeoutTask is made for every batch; its callback sets the shared
                // cancelled flag, which the listeners and doWork both read.
                timeoutTask = new TimeoutTask(new ResultCallback<Integer>() {
                    @Override
                    public final void onFinished(int result) {
                        // Only 203, which doWork returns when the time limit has passed, is acted
                        // on. The 202 returned for a stop or an interrupt leads to nothing here,
                        // so cancelTimeout never produces a result.
                        if (result == 203) {
                            cancelled = true;
                            cancelTimeout();
                            ((BaseActivity)context).initDefaultCallBack();
                            // The caller receives 2 here instead of a response filter. The entries
                            // still in the queue are not cleared.
                            callback.onResult(2);
                        }
                    }
                });
                // The limit is set and the worker started before the first send, so even a fast
                // first response finds timeoutTask set when it restarts the timer.
                timeoutTask.setTimeout(15000);
                timeoutTask.start();
                // Only the first entry is dispatched here; each later one is dispatched by
                // whichever listener receives the previous response.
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
        // A null entry throws here, before anything is queued or any timer started; startCommands
        // prints the exception and the caller gets no result.
        for (IntRange range : cmdList) {
                // Only max selects the handler field, so a duplicate code simply assigns the same
                // listener again.
                value = range.max;
                // The model is looked up for every entry, although only codes 38 and 89 use it
                // here.
                model = settings.getModelName(sessionId);
                switch (value) {
                    case 25:
                        deviceNameListener = userListener;
                        break;
                    case 45:
                        nameListener = storageListener;
                        break;
                    case 46:
                        // The name recordListener here means this class's own code 46 field, not
                        // the inherited one.
                        flagBlockListener = recordListener;
                        break;
                    case 47:
                        timeLineAltListener = recordSearchListener;
                        break;
                    case 149:
                        modeListener = adListener;
                        break;
                    case 150:
                        replyListener = deviceStateListener;
                        break;
                    case 151:
                        channelListListener = wirelessListener;
                        break;
                    case 152:
                        counterListener = timeSearchListener;
                        break;
                    case 153:
                        startTimeListener = timeSearchDetailListener;
                        break;
                    case 154:
                        armingListener = cmosListener;
                        break;
                    case 155:
                        switchListener = googleListener;
                        break;
                    case 156:
                        configStringListener = youtubeListener;
                        break;
                    case 157:
                        labelListener = picasaListener;
                        break;
                    case 165:
                        powerListener = gDriveListener;
                        break;
                    case 1001:
                        enabledFlagListener = xmppConfigListener;
                        break;
                    case 1002:
                        configStringAltListener = youtubeConfigListener;
                        break;
                    case 1003:
                        // Code 1003 shares picasaListener and labelListener with 157. sendResponse and
                        // handleCommand also treat the two codes alike.
                        labelListener = picasaListener;
                        break;
                    case 1008:
                        optionListener = network6Listener;
                        break;
                    case 1009:
                        // super is needed because this class declares its own profileListener
                        // field (the code 36 listener), which the plain name would mean.
                        super.profileListener = ifExListener;
                        break;
                    case 1010:
                        modelChannelListListener = wireless6Listener;
                        break;
                    case 1011:
                        responseCodeListener = sensorListener;
                        break;
                    case 1014:
                        hashListener = dot11Listener;
                        break;
                    case 1016:
                        deviceConfigListener = currentInterfaceListener;
                        break;
                    case 15:
                        credentialListener = networkListener;
                        break;
                    case 166:
                        blobListener = gDriveAuthUrlListener;
                        break;
                    case 167:
                        // super is needed because this class's own recordListener field (the code
                        // 46 listener) hides the inherited one.
                        super.recordListener = gDrivePinListener;
                        break;
                    case 24:
                        deviceInfoListener = systemListener;
                        break;
                    case 36:
                        // The name profileListener here means this class's own ChannelListener
                        // field, not the inherited one set for code 1009.
                        channelListener = profileListener;
                        break;
                    case 38:
                        // sendResponse uses the same isSnhBnModel test to pick the payload for 38
                        // and 89. The listener registered here therefore matches the payload type
                        // sent for this model.
                        if (CameraUtils.isSnhBnModel(model)) {
                            timerListener = media6Listener;
                        } else {
                            timeWindowListener = mediaListener;
                        }
                        break;
                    case 18:
                        configListener = dateTimeListener;
                        break;
                    case 50:
                        resultListener = connectionListener;
                        break;
                    case 59:
                        timeLineListener = recordSearchDetailListener;
                        break;
                    case 80:
                        statusListener = imageListener;
                        break;
                    case 89:
                        if (CameraUtils.isSnhBnModel(model)) {
                            ipcConfigListener = va6Listener;
                        } else {
                            flagRecordListener = vaListener;
                        }
                        break;
                    case 94:
                        readyListener = continuousListener;
                        break;
                    case 101:
                        alarmFlagListener = videoListener;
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
        String model = settings.getModelName(sessionId);
        // A code without a case, such as 166, 1010, 1011, 1014 or 1016, falls to default and sends
        // nothing either.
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
                        responseData.flagBlock,
                        sessionId
                );
                break;
            case 47:
                break;
            case 149:
                ipcSender.sendPacket(
                        responseData.modeBlock,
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
                        responseData.armingBlock,
                        sessionId
                );
                break;
            case 155:
                ipcSender.sendPacket(
                        responseData.switchBlock,
                        sessionId
                );
                break;
            case 156:
                ipcSender.sendPacket(
                        responseData.configStringRecord,
                        sessionId, model
                );
                break;
            case 157:
                ipcSender.sendPacket(
                        responseData.labelBlock,
                        sessionId, model
                );
                break;
            case 165:
                ipcSender.sendPacket(
                        responseData.powerBlock,
                        sessionId
                );
                break;
            case 167:
                ipcSender.sendPacket(
                        responseData.recordBlock,
                        sessionId
                );
                break;
            case 1000:
                break;
            case 1001:
                ipcSender.sendPacket(
                        responseData.enabledFlagRecord,
                        sessionId
                );
                break;
            case 1002:
                // Code 1002 sends the same dataPayloadD as 156, but through sendPacketSelect.
                ipcSender.sendPacketSelect(
                        responseData.configStringRecord,
                        sessionId, model
                );
                break;
           case 1003:
               ipcSender.sendPacket(
                        responseData.labelBlock,
                        sessionId, model
                );
               break;
            case 1008:
                ipcSender.sendPacket(
                        responseData.optionBlock,
                        sessionId
                );
                break;
            case 1009:
                ipcSender.sendPacket(
                        responseData.profileBlock,
                        sessionId);
                break;
            // Code 1022 sends recordPayload through sendPacket, while 46 sends the same field
            // through sendPacketAlt.
            case 1022:
                ipcSender.sendPacket(
                        responseData.flagBlock,
                        sessionId);
                break;
            case 1023:
                break;
            case 15:
                // Code 15's set sends the same credentialBlock that its get path sends before
                // making its request.
                ipcSender.sendPacket(
                        responseData.credentialBlock,
                        sessionId);
                break;
            case 24:
                ipcSender.sendPacket(
                        responseData.deviceInfoRecord,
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
                // The same test as in FUNCTION, but on a model looked up again when the payload is
                // sent.
                if (CameraUtils.isSnhBnModel(model)) {
                    ipcSender.sendPacket(
                            responseData.timerBlock,
                            sessionId
                    );
                } else {
                    ipcSender.sendPacket(
                            responseData.timeWindowBlock,
                            sessionId
                    );
                }
                break;
            case 18:
                ipcSender.sendPacket(
                        responseData.configBlock,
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
                        responseData.statusBlock,
                        sessionId
                );
                break;
            case 85:
                break;
            case 89:
                if (CameraUtils.isSnhBnModel(model)) {
                    ipcSender.sendPacket(
                            responseData.ipcConfigRecord,
                            sessionId
                    );
                } else {
                    ipcSender.sendPacket(
                            responseData.flagRecord,
                            sessionId
                    );
                }
                break;
            case 94:
                ipcSender.sendPacket(
                        responseData.readyBlock,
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
        String model = settings.getModelName(sessionId);
        switch (value) {
            // Any code not listed falls to the default, which makes the same
            // requestGetPacket(value, 0, sessionId) call. Only 25, 157, 1003, 1014 and 15 behave
            // differently.
            case 115:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 25:
                // For 25 the second argument is 1, and the returned packet text is also sent as
                // chat; the other codes pass 0 and ignore the return value.
                String packet = ipcSender.requestGetPacket(value, 1, sessionId);
                try {
                    // A chat failure is printed and not rethrown, so the batch goes on waiting for
                    // a response or the timer.
                    LoginManager.getInstance().sendChat(sessionId, "ipc://" + packet);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 42:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 45:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 46:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 47:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 149:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 150:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 151:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 152:
            case 153:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 154:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 155:
                ipcSender.requestGetPacket(value, 0, sessionId);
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
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 165:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 166:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 1000:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 1001:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 1002:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 1004:
            case 1005:
            case 1006:
            case 1007:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 1003:
                PacketBuilder.sendPacketWithSuffix(sessionId, model);
                break;
            case 1008:
            case 1009:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 1010:
            case 1011:
            case 1012:
            case 1013:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 1014:
                // The rule id is read from responseData.optionBlock, the payload that code 1008
                // sends in sendResponse.
                String ruleID = responseData.optionBlock.readString(OptionBlock.passwordRange);
                ipcSender.requestTokenPacket(sessionId, ruleID);
                break;
            case 1022:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 1023:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 15:
                // Code 15 sends the stored dataPayloadK and then a get request for 15. That is two
                // packets for a single queue entry.
                ipcSender.sendPacket(
                        responseData.credentialBlock,
                        sessionId);
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 24:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 35:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 36:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 37:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 38:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 18:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 50:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 59:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 80:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 85:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 89:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 94:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            case 101:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
            default:
                ipcSender.requestGetPacket(value, 0, sessionId);
                break;
        }
    }


    /**
     * Stops and drops the timer. Nulling it also stops the listeners from handing it a new limit
     * afterwards. A second call does nothing.
     */
    final void cancelTimeout() {
        // Called at every batch end in the listeners and from the timeout callback itself.
        if (timeoutTask != null) {
            timeoutTask.cancel();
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

        /**
         * Nothing to prepare; doWork's loop does all the checking.
         */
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
                    // cancelled is checked before isTimedOut, so a stop seen in the same tick as
                    // expiry gives 202, not 203.
                    if (cancelled) return 202;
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
