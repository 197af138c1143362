package unnamed;

/**
 * Holds one public listener field per response type. Every field starts null until it is assigned.
 */
public class ResponseDispatcher {
    public final int SUCCESS_CODE = 0;
    public final int FAILURE_CODE = 1;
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
     * Every onResponse receives an int first, then the decoded payload where there is one.
     */
    public interface FlagBlockListener {
        void onResponse(int i, FlagBlock flagBlock);
    }

    public interface ChannelListener {
        void onResponse(int i, ChannelBlock channelBlock);
    }

    public interface ReadyListener {
        void onResponse(int i, ReadyBlock readyBlock);
    }

    /**
     * ResponseCodeListener, ResultListener and ReplyListener share one signature but are distinct
     * types. An object implementing one is not accepted where another is required.
     */
    public interface ResponseCodeListener {
        void onResponse(int i);
    }

    /**
     * Firmware upgrade result, for legacy models and for BN models.
     */
    public interface FirmwareUpgradeListener {
        void onResponse(int i);
    }

    public interface FirmwareUpgrade6xxxListener {
        void onResponse(int i);
    }

    public interface ConfigListener {
        void onResponse(int i, ConfigBlock configBlock);
    }

    public interface DeviceNameListener {
        void onResponse(int i, String str, DeviceNameRecord deviceNameRecord);
    }

    public interface ModelChannelListListener {
        void onResponse(int i, ModelChannelListReader modelChannelListReader);
    }

    public interface ChannelListListener {
        void onResponse(int i, ChannelListReader channelListReader);
    }

    public interface CredentialListener {
        void onResponse(int i, CredentialBlock credentialBlock);
    }

    public interface DeviceInfoListener {
        void onResponse(int i, DeviceInfoRecord deviceInfoRecord);
    }

    public interface LabelListener {
        void onResponse(int i, LabelBlock labelBlock);
    }

    public interface BlobListener {
        void onResponse(int i, BlobBlock blobBlock);
    }

    public interface RecordListener {
        void onResponse(int i, RecordBlock recordBlock);
    }

    public interface PowerListener {
        void onResponse(int i, PowerBlock powerBlock);
    }

    /**
     * Same signature as ConfigStringListener, kept as a separate type so the two fields can hold
     * different listeners.
     */
    public interface ConfigStringAltListener {
        void onResponse(int i, ConfigStringRecord configStringRecord);
    }

    public interface SwitchListener {
        void onResponse(int i, SwitchBlock switchBlock);
    }

    public interface ArmingListener {
        void onResponse(int i, ArmingBlock armingBlock);
    }

    public interface IpcConfigListener {
        void onResponse(int i, IpcConfigRecord ipcConfigRecord);
    }

    public interface FlagRecordListener {
        void onResponse(int i, FlagRecord flagRecord);
    }

    public interface TimerListener {
        void onResponse(int i, TimerBlock timerBlock);
    }

    public interface TimeWindowListener {
        void onResponse(int i, TimeWindowBlock timeWindowBlock);
    }

    public interface StartTimeListener {
        void onResponse(int i, StartTimeTable startTimeTable);
    }

    /**
     * Same signature as TimeLineListener, kept as a separate type so the two fields can hold
     * different listeners.
     */
    public interface TimeLineAltListener {
        void onResponse(int i, RecordSearchPayload recordSearchPayload);
    }

    public interface TimeLineListener {
        void onResponse(int i, RecordSearchPayload recordSearchPayload);
    }

    public interface CounterListener {
        void onResponse(int i, CounterBlock counterBlock);
    }

    public interface ResultListener {
        void onResponse(int i);
    }

    public interface ReplyListener {
        void onResponse(int i);
    }

    public interface NameListener {
        void onResponse(int i, NameRecord nameRecord);
    }

    public interface DeviceConfigListener {
        void onResponse(int i, SerialBlock serialBlock);
    }

    public interface HashListener {
        void onResponse(int i, HashBlock hashBlock);
    }

    public interface ProfileListener {
        void onResponse(int i, ProfileBlock profileBlock);
    }

    public interface OptionListener {
        void onResponse(int i, OptionBlock optionBlock);
    }

    public interface ConfigStringListener {
        void onResponse(int i, ConfigStringRecord configStringRecord);
    }

    public interface EnabledFlagListener {
        void onResponse(int i, EnabledFlagRecord enabledFlagRecord);
    }

    public interface AlarmFlagListener {
        void onResponse(int i, AlarmFlagRecord alarmFlagRecord);
    }

    public interface ModeListener {
        void onResponse(int i, ModeBlock modeBlock);
    }

    public interface StatusListener {
        void onResponse(int i, StatusBlock statusBlock);
    }
}
