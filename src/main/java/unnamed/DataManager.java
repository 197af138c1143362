/*
 * A plain holder with one public slot per record type and a clear() that empties them all; nothing
 * here synchronizes access to the slots.
 */
package unnamed;

/**
 * Holds the last record of each type, shared by a screen and its dispatcher. A screen stores the
 * records it receives here and edits them, and the dispatcher sends them from here. Each field is
 * named after its record class.
 */
public class DataManager {
	/**
	 * Every slot starts null, and null means no record of that type is held yet, so readers must
	 * check before use.
	 */
	public AlarmFlagRecord alarmFlagRecord = null;
	public ArmingBlock armingBlock = null;
	public BlobBlock blobBlock = null;
	public ChannelBlock channelBlock = null;
	/**
	 * The two list readers are held and cleared the same way as the records.
	 */
	public ChannelListReader channelListReader = null;
	public ConfigBlock configBlock = null;
	public ConfigStringRecord configStringRecord = null;
	public CredentialBlock credentialBlock = null;
	public DeviceInfoRecord deviceInfoRecord = null;
	public DeviceNameRecord deviceNameRecord = null;
	public EnabledFlagRecord enabledFlagRecord = null;
	public FlagBlock flagBlock = null;
	public FlagRecord flagRecord = null;
	public HashBlock hashBlock = null;
	public IpcConfigRecord ipcConfigRecord = null;
	public LabelBlock labelBlock = null;
	public ModeBlock modeBlock = null;
	public ModelChannelListReader modelChannelListReader = null;
	public NameRecord nameRecord = null;
	public OptionBlock optionBlock = null;
	public PowerBlock powerBlock = null;
	public ProfileBlock profileBlock = null;
	public ReadyBlock readyBlock = null;
	public RecordBlock recordBlock = null;
	public SerialBlock serialBlock = null;
	public StatusBlock statusBlock = null;
	public SwitchBlock switchBlock = null;
	public TimerBlock timerBlock = null;
	public TimeWindowBlock timeWindowBlock = null;

	/**
	 * Drops every held record.
	 */
	public void clear() {
		// Each slot is nulled one by one, so a slot added above must also be added here or it
		// survives clear().
		alarmFlagRecord = null;
		armingBlock = null;
		blobBlock = null;
		channelBlock = null;
		channelListReader = null;
		configBlock = null;
		configStringRecord = null;
		credentialBlock = null;
		deviceInfoRecord = null;
		deviceNameRecord = null;
		enabledFlagRecord = null;
		flagBlock = null;
		flagRecord = null;
		hashBlock = null;
		ipcConfigRecord = null;
		labelBlock = null;
		modeBlock = null;
		modelChannelListReader = null;
		nameRecord = null;
		optionBlock = null;
		powerBlock = null;
		profileBlock = null;
		readyBlock = null;
		recordBlock = null;
		serialBlock = null;
		statusBlock = null;
		switchBlock = null;
		timerBlock = null;
		timeWindowBlock = null;
	}
}
