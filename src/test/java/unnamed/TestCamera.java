package unnamed;

import android.util.Base64;

import com.ixbelix.smartcam.CallManager;

import java.lang.reflect.Field;

/**
 * The camera's side for the screen tests: the presence the server reports for it, the login state,
 * and its ipc replies as they arrive by chat (the same text XmppControl hands to ResponseDispatcher).
 */
public final class TestCamera {

	private TestCamera() {
	}

	/** The server reports the camera online: bare jid, XMPP resource = model, roster nickname. */
	public static void online(String bareJid, String model, String nickName) throws Exception {
		LoginManager.getInstance().userId = "user1";
		RosterManager.getInstance().presenceListener.OnPresenceStatus(bareJid, model, nickName, "both", true, 0, true);
		loggedIn(true);
	}

	/** The user's service token was fetched a moment ago (valid for an hour), as after a login. */
	public static void tokenValid(android.content.Context context) {
		UserPrefs.setExpireTime(context, AesCrypto.encrypt(AesCrypto.seed, LoginManager.getInstance().userId),
				CameraUtils.getCurrentUtcMillis() + 3600000L);
	}

	/** A chat from the camera, handed to the app where the call engine reports one. */
	public static void chat(String from, String text) throws Exception {
		Field listener = LoginManager.class.getDeclaredField("callStatusListener");
		listener.setAccessible(true);
		((com.ixbelix.smartcam.ICallStatusListener) listener.get(LoginManager.getInstance())).OnReceiveChat(from, text);
	}

	/** The server reports the buddy request to the camera answered: subscription "both". */
	public static void subscribed(String jid) {
		RosterManager.getInstance().presenceListener.OnAddBuddyState(jid, "both");
	}

	public static void loggedIn(boolean open) throws Exception {
		Field state = LoginManager.class.getDeclaredField("loginState");
		state.setAccessible(true);
		state.set(LoginManager.getInstance(), open ? CallManager.LoginState.STATE_OPEN : CallManager.LoginState.STATE_NONE);
	}

	/** An ipc reply: 85-byte header (cmd at 6, action at 10, payload length at 13), then the payload. */
	public static void reply(String from, int cmd, int action, byte[] payload) {
		int length = payload == null ? 0 : payload.length;
		byte[] packet = new byte[85 + length];
		writeInt(packet, 6, cmd);
		packet[10] = (byte) action;
		writeInt(packet, 13, length);
		if (payload != null) {
			System.arraycopy(payload, 0, packet, 85, length);
		}
		ResponseDispatcher.dispatch(CallbackRegistry.getInstance(), from, "ipc://" + Base64.encodeToString(packet, Base64.DEFAULT));
	}

	/** The camera's key record (cmd 25). */
	public static void replyKey(String from, String key) {
		DeviceNameRecord name = new DeviceNameRecord(new byte[64]);
		name.setSlot17(key);
		reply(from, 25, 1, name.data);
	}

	/** The camera's key record (cmd 25), then its device info (cmd 24: model, firmware). */
	public static void replyKeyAndInfo(String from, String key, String model, String firmware) {
		replyKey(from, key);
		DeviceInfoRecord info = new DeviceInfoRecord(new byte[256]);
		info.writeString(DeviceInfoRecord.slot64, model);
		info.writeString(DeviceInfoRecord.slot96, firmware);
		reply(from, 24, 1, info.data);
	}

	/** The header of the last ipc packet PacketBuilder built for sending: {cmd, action}. */
	public static int[] lastPacket() throws Exception {
		Field buffer = PacketBuilder.class.getDeclaredField("packetBuffer");
		buffer.setAccessible(true);
		byte[] header = (byte[]) buffer.get(PacketBuilder.getInstance());
		return new int[] { BaseRecord.readLittleEndianInt(header, 6), header[10] & 255 };
	}

	/** The records a screen keeps for sending (its private DataManager). */
	public static DataManager records(Object screen) throws Exception {
		Field field = screen.getClass().getDeclaredField("mDataManager");
		field.setAccessible(true);
		return (DataManager) field.get(screen);
	}

	private static void writeInt(byte[] data, int offset, int value) {
		for (int i = 0; i < 4; i++) {
			data[offset + i] = (byte) (value >> (8 * i));
		}
	}
}
