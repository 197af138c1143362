/*
 * Decodes Base64 camera replies and routes each one to the typed listener registered for its
 * command number. dispatch parses the header, limits the payload to the bytes actually received,
 * and works out a 0 or 1 result. It then hands the reply to the registry's pushCallback. deliver
 * looks up the sender's model, builds the matching record from the payload, and calls the listener
 * for that command; unset listeners and unknown commands are skipped. Each listener is a
 * one-method interface nested below, stored in a public field that callers set.
 */
package unnamed;

import android.util.Base64;

import java.util.Arrays;

public class ResponseDispatcher {
    public final int SUCCESS_CODE = 0;
    public final int FAILURE_CODE = 1;
    /**
     * Every listener starts null, and deliver skips a null one, so a reply with no listener set is
     * dropped.
     */
    public StatusListener statusListener;
    public ModeListener modeListener;
    public AlarmFlagListener alarmFlagListener;
    public EnabledFlagListener enabledFlagListener;
    public ConfigStringListener configStringListener;
    public OptionListener optionListener;
    public ProfileListener profileListener;
    public HashListener hashListener;
    public DeviceConfigListener deviceConfigListener;
    public NameListener nameListener;
    public ResultListener resultListener;
    public ReplyListener replyListener;
    public TimeLineAltListener timeLineAltListener;
    public TimeLineListener timeLineListener;
    public CounterListener counterListener;
    public StartTimeListener startTimeListener;
    public TimeWindowListener timeWindowListener;
    public TimerListener timerListener;
    public FlagRecordListener flagRecordListener;
    public IpcConfigListener ipcConfigListener;
    public ArmingListener armingListener;
    public SwitchListener switchListener;
    public ConfigStringAltListener configStringAltListener;
    public PowerListener powerListener;
    public RecordListener recordListener;
    public BlobListener blobListener;
    public LabelListener labelListener;
    public DeviceInfoListener deviceInfoListener;
    public CredentialListener credentialListener;
    public ChannelListListener channelListListener;
    public ModelChannelListListener modelChannelListListener;
    public DeviceNameListener deviceNameListener;
    public ConfigListener configListener;
    public FlagBlockListener flagBlockListener;
    public ChannelListener channelListener;
    public ReadyListener readyListener;
    public ResponseCodeListener responseCodeListener;
    public FirmwareUpgradeListener firmwareUpgradeListener;
    public FirmwareUpgrade6xxxListener firmwareUpgrade6xxxListener;

    /**
     * Hands one "ipc://" reply of a camera on. After the scheme comes the Base64 packet: the
     * 85-byte header PacketBuilder also writes (command at 6, action at 10, payload length at 13),
     * then the payload. A device name (25) or device info (24) record goes to the registry's
     * deviceCallback, which CameraConnector sets during its key check; every reply goes to the
     * listener of its command on the registry's pushCallback. The int given to a listener is 1
     * when a record came back, and 0 when a set (action 4 or 7) was acknowledged or no payload
     * came back; the record is then null.
     */
    public static void dispatch(CallbackRegistry registry, String from, String text) {
        // Decodes what follows the first "://"; without one, indexOf gives -1 and decoding starts
        // at index 2. Text that is not valid Base64 makes Base64.decode throw
        // IllegalArgumentException.
        byte[] packet = Base64.decode(text.substring(text.indexOf("://") + 3), Base64.DEFAULT);
        // Anything shorter than the 85-byte header is ignored.
        if (packet.length < 85) {
            return;
        }
        int cmd = BaseRecord.readLittleEndianInt(packet, 6);
        int action = packet[10] & 255;
        // The declared length is capped at the bytes present: a declared 100 in a 120-byte packet
        // gives 35.
        int length = Math.min(BaseRecord.readLittleEndianInt(packet, 13), packet.length - 85);
        // A length of 0 or less means no payload, and records are then passed as null.
        byte[] payload = length > 0 ? Arrays.copyOfRange(packet, 85, 85 + length) : null;
        // Example: action 0 with 20 payload bytes gives 1, while action 4 gives 0 even with a
        // payload.
        int result = (action == 4 || action == 7 || payload == null) ? 0 : 1;
        // The device callback runs first and whatever the action, whenever a 24 or 25 reply
        // carries a payload.
        if (registry.deviceCallback != null && payload != null) {
            if (cmd == 24) {
                registry.deviceCallback.onDeviceInfo(new DeviceInfoRecord(payload));
            } else if (cmd == 25) {
                registry.deviceCallback.onDeviceName(new DeviceNameRecord(payload));
            }
        }
        if (registry.pushCallback != null) {
            registry.pushCallback.deliver(from, cmd, result, payload);
        }
    }

    /**
     * Calls the listener of cmd with the record decoded from payload. Commands 38 and 89 carry the
     * BN record when the sender's model is a BN model.
     */
    public final void deliver(String from, int cmd, int result, byte[] payload) {
        // The model is looked up for each reply. It picks the record type for 38 and 89 and the
        // firmware listener for 1011, and it is passed into NameRecord, StatusBlock and
        // IpcConfigRecord.
        String model = RosterManager.getInstance().getModelName(from);
        boolean isBnModel = CameraUtils.isSnhBnModel(model);
        switch (cmd) {
            case 15:
                if (credentialListener != null) {
                    credentialListener.onResponse(result, payload == null ? null : new CredentialBlock(payload));
                }
                break;
            case 18:
                if (configListener != null) {
                    configListener.onResponse(result, payload == null ? null : new ConfigBlock(payload));
                }
                break;
            case 24:
                if (deviceInfoListener != null) {
                    deviceInfoListener.onResponse(result, payload == null ? null : new DeviceInfoRecord(payload));
                }
                break;
            case 36:
                if (channelListener != null) {
                    channelListener.onResponse(result, payload == null ? null : new ChannelBlock(payload));
                }
                break;
            case 45:
                if (nameListener != null) {
                    nameListener.onResponse(result, payload == null ? null : new NameRecord(payload, model));
                }
                break;
            case 46:
            // Commands 46 and 1022 share one listener.
            case 1022:
                if (flagBlockListener != null) {
                    flagBlockListener.onResponse(result, payload == null ? null : new FlagBlock(payload));
                }
                break;
            case 47:
                if (timeLineAltListener != null) {
                    timeLineAltListener.onResponse(result, payload == null ? null : new RecordSearchPayload(payload));
                }
                break;
            // Commands 47 and 59 both decode a RecordSearchPayload but go to different listeners.
            case 59:
                if (timeLineListener != null) {
                    timeLineListener.onResponse(result, payload == null ? null : new RecordSearchPayload(payload));
                }
                break;
            case 80:
                if (statusListener != null) {
                    statusListener.onResponse(result, payload == null ? null : new StatusBlock(payload, model));
                }
                break;
            case 94:
                if (readyListener != null) {
                    readyListener.onResponse(result, payload == null ? null : new ReadyBlock(payload));
                }
                break;
            case 101:
                if (alarmFlagListener != null) {
                    alarmFlagListener.onResponse(result, payload == null ? null : new AlarmFlagRecord(payload));
                }
                break;
            case 149:
                if (modeListener != null) {
                    modeListener.onResponse(result, payload == null ? null : new ModeBlock(payload));
                }
                break;
            case 151:
                if (channelListListener != null) {
                    channelListListener.onResponse(result, payload == null ? null : new ChannelListReader(payload));
                }
                break;
            case 152:
                if (counterListener != null) {
                    counterListener.onResponse(result, payload == null ? null : new CounterBlock(payload));
                }
                break;
            case 153:
                if (startTimeListener != null) {
                    startTimeListener.onResponse(result, payload == null ? null : new StartTimeTable(payload));
                }
                break;
            case 154:
                if (armingListener != null) {
                    armingListener.onResponse(result, payload == null ? null : new ArmingBlock(payload));
                }
                break;
            case 155:
                if (switchListener != null) {
                    switchListener.onResponse(result, payload == null ? null : new SwitchBlock(payload));
                }
                break;
            case 156:
                if (configStringListener != null) {
                    configStringListener.onResponse(result, payload == null ? null : new ConfigStringRecord(payload));
                }
                break;
            case 157:
            // Commands 157 and 1003 share one listener.
            case 1003:
                if (labelListener != null) {
                    labelListener.onResponse(result, payload == null ? null : new LabelBlock(payload));
                }
                break;
            case 165:
                if (powerListener != null) {
                    powerListener.onResponse(result, payload == null ? null : new PowerBlock(payload));
                }
                break;
            case 166:
                if (blobListener != null) {
                    blobListener.onResponse(result, payload == null ? null : new BlobBlock(payload));
                }
                break;
            case 1001:
                if (enabledFlagListener != null) {
                    enabledFlagListener.onResponse(result, payload == null ? null : new EnabledFlagRecord(payload));
                }
                break;
            case 1002:
                if (configStringAltListener != null) {
                    configStringAltListener.onResponse(result, payload == null ? null : new ConfigStringRecord(payload));
                }
                break;
            case 1008:
                if (optionListener != null) {
                    optionListener.onResponse(result, payload == null ? null : new OptionBlock(payload));
                }
                break;
            case 1009:
                if (profileListener != null) {
                    profileListener.onResponse(result, payload == null ? null : new ProfileBlock(payload));
                }
                break;
            case 1010:
                if (modelChannelListListener != null) {
                    modelChannelListListener.onResponse(result, payload == null ? null : new ModelChannelListReader(payload));
                }
                break;
            case 1014:
                if (hashListener != null) {
                    hashListener.onResponse(result, payload == null ? null : new HashBlock(payload));
                }
                break;
            case 1016:
                if (deviceConfigListener != null) {
                    deviceConfigListener.onResponse(result, payload == null ? null : new SerialBlock(payload));
                }
                break;
            case 25:
                if (deviceNameListener != null) {
                    // Only this listener also receives the sender.
                    deviceNameListener.onResponse(result, from, payload == null ? null : new DeviceNameRecord(payload));
                }
                break;
            case 38:
                // Only one of the pair is chosen, by model: a BN sender with no timerListener set
                // is dropped, never passed to timeWindowListener.
                if (isBnModel && timerListener != null) {
                    timerListener.onResponse(result, payload == null ? null : new TimerBlock(payload));
                } else if (!isBnModel && timeWindowListener != null) {
                    timeWindowListener.onResponse(result, payload == null ? null : new TimeWindowBlock(payload));
                }
                break;
            case 89:
                if (isBnModel && ipcConfigListener != null) {
                    // As for 38, the model alone picks the listener, and the other one is never
                    // tried.
                    ipcConfigListener.onResponse(result, payload == null ? null : new IpcConfigRecord(payload, model));
                } else if (!isBnModel && flagRecordListener != null) {
                    flagRecordListener.onResponse(result, payload == null ? null : new FlagRecord(payload));
                }
                break;
            case 50:
                if (resultListener != null) {
                    // Commands 50 and 150 pass only the result, with no record.
                    resultListener.onResponse(result);
                }
                break;
            case 150:
                if (replyListener != null) {
                    replyListener.onResponse(result);
                }
                break;
            case 167:
                if (recordListener != null) {
                    recordListener.onResponse(result, payload == null ? null : new RecordBlock(payload));
                }
                break;
            case 1011:
                if (responseCodeListener != null) {
                    // responseCodeListener runs first, then one firmware listener chosen by model.
                    responseCodeListener.onResponse(result);
                }
                if (isBnModel && firmwareUpgrade6xxxListener != null) {
                    firmwareUpgrade6xxxListener.onResponse(result);
                } else if (!isBnModel && firmwareUpgradeListener != null) {
                    firmwareUpgradeListener.onResponse(result);
                }
                break;
            default:
                break;
        }
    }

    public interface FlagBlockListener {
        /**
         * Receives replies to commands 46 and 1022.
         */
        void onResponse(int i, FlagBlock flagBlock);
    }

    public interface ChannelListener {
        /**
         * Receives replies to command 36.
         */
        void onResponse(int i, ChannelBlock channelBlock);
    }

    public interface ReadyListener {
        /**
         * Receives replies to command 94.
         */
        void onResponse(int i, ReadyBlock readyBlock);
    }

    public interface ResponseCodeListener {
        /**
         * Receives command 1011 results before either firmware listener.
         */
        void onResponse(int i);
    }

    /**
     * Firmware upgrade result, for legacy models and for BN models.
     */
    public interface FirmwareUpgradeListener {
        /**
         * Called for command 1011 only when the sender is not a BN model; BN senders go to
         * FirmwareUpgrade6xxxListener.
         */
        void onResponse(int i);
    }

    public interface FirmwareUpgrade6xxxListener {
        /**
         * Called for command 1011 when the sender is a BN model.
         */
        void onResponse(int i);
    }

    public interface ConfigListener {
        /**
         * Receives replies to command 18.
         */
        void onResponse(int i, ConfigBlock configBlock);
    }

    public interface DeviceNameListener {
        /**
         * Receives replies to command 25; the String is the sender given to dispatch.
         */
        void onResponse(int i, String str, DeviceNameRecord deviceNameRecord);
    }

    public interface ModelChannelListListener {
        /**
         * Receives replies to command 1010.
         */
        void onResponse(int i, ModelChannelListReader modelChannelListReader);
    }

    public interface ChannelListListener {
        /**
         * Receives replies to command 151.
         */
        void onResponse(int i, ChannelListReader channelListReader);
    }

    public interface CredentialListener {
        /**
         * Receives replies to command 15.
         */
        void onResponse(int i, CredentialBlock credentialBlock);
    }

    public interface DeviceInfoListener {
        /**
         * Receives replies to command 24, in addition to the registry's deviceCallback.
         */
        void onResponse(int i, DeviceInfoRecord deviceInfoRecord);
    }

    public interface LabelListener {
        /**
         * Receives replies to commands 157 and 1003.
         */
        void onResponse(int i, LabelBlock labelBlock);
    }

    public interface BlobListener {
        /**
         * Receives replies to command 166.
         */
        void onResponse(int i, BlobBlock blobBlock);
    }

    public interface RecordListener {
        /**
         * Receives replies to command 167.
         */
        void onResponse(int i, RecordBlock recordBlock);
    }

    public interface PowerListener {
        /**
         * Receives replies to command 165.
         */
        void onResponse(int i, PowerBlock powerBlock);
    }

    public interface ConfigStringAltListener {
        /**
         * Receives replies to command 1002, the number BN models use in place of 156.
         */
        void onResponse(int i, ConfigStringRecord configStringRecord);
    }

    public interface SwitchListener {
        /**
         * Receives replies to command 155.
         */
        void onResponse(int i, SwitchBlock switchBlock);
    }

    public interface ArmingListener {
        /**
         * Receives replies to command 154.
         */
        void onResponse(int i, ArmingBlock armingBlock);
    }

    public interface IpcConfigListener {
        /**
         * Receives command 89 replies from BN models; the record is built with the model name.
         */
        void onResponse(int i, IpcConfigRecord ipcConfigRecord);
    }

    public interface FlagRecordListener {
        /**
         * Receives command 89 replies from models that are not BN models.
         */
        void onResponse(int i, FlagRecord flagRecord);
    }

    public interface TimerListener {
        /**
         * Receives command 38 replies from BN models.
         */
        void onResponse(int i, TimerBlock timerBlock);
    }

    public interface TimeWindowListener {
        /**
         * Receives command 38 replies from models that are not BN models.
         */
        void onResponse(int i, TimeWindowBlock timeWindowBlock);
    }

    public interface StartTimeListener {
        /**
         * Receives replies to command 153.
         */
        void onResponse(int i, StartTimeTable startTimeTable);
    }

    public interface TimeLineAltListener {
        /**
         * Receives replies to command 47.
         */
        void onResponse(int i, RecordSearchPayload recordSearchPayload);
    }

    public interface TimeLineListener {
        /**
         * Receives replies to command 59.
         */
        void onResponse(int i, RecordSearchPayload recordSearchPayload);
    }

    public interface CounterListener {
        /**
         * Receives replies to command 152.
         */
        void onResponse(int i, CounterBlock counterBlock);
    }

    public interface ResultListener {
        /**
         * Receives the result of command 50 only.
         */
        void onResponse(int i);
    }

    public interface ReplyListener {
        /**
         * Receives the result of command 150 only.
         */
        void onResponse(int i);
    }

    public interface NameListener {
        /**
         * Receives replies to command 45; the record is built with the sender's model.
         */
        void onResponse(int i, NameRecord nameRecord);
    }

    public interface DeviceConfigListener {
        /**
         * Receives replies to command 1016 as a SerialBlock.
         */
        void onResponse(int i, SerialBlock serialBlock);
    }

    public interface HashListener {
        /**
         * Receives replies to command 1014, the number requestTokenPacket sends.
         */
        void onResponse(int i, HashBlock hashBlock);
    }

    public interface ProfileListener {
        /**
         * Receives replies to command 1009.
         */
        void onResponse(int i, ProfileBlock profileBlock);
    }

    public interface OptionListener {
        /**
         * Receives replies to command 1008.
         */
        void onResponse(int i, OptionBlock optionBlock);
    }

    public interface ConfigStringListener {
        /**
         * Receives replies to command 156, whatever the model.
         */
        void onResponse(int i, ConfigStringRecord configStringRecord);
    }

    public interface EnabledFlagListener {
        /**
         * Receives replies to command 1001.
         */
        void onResponse(int i, EnabledFlagRecord enabledFlagRecord);
    }

    public interface AlarmFlagListener {
        /**
         * Receives replies to command 101.
         */
        void onResponse(int i, AlarmFlagRecord alarmFlagRecord);
    }

    public interface ModeListener {
        /**
         * Receives replies to command 149.
         */
        void onResponse(int i, ModeBlock modeBlock);
    }

    public interface StatusListener {
        /**
         * Receives replies to command 80; the record is built with the sender's model.
         */
        void onResponse(int i, StatusBlock statusBlock);
    }
}
