package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.util.Base64;

import com.ixbelix.smartcam.CallEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Camera IPC over XMPP chat: the camera's "ipc://" replies read by ResponseDispatcher into the record of their
 * command (rules, with the app's own record classes), the packets PacketBuilder builds, and, through the call
 * engine's stand-in and the camera's, the chat router and a command batch of CommandDispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraIpcTest {

	/**
	 * No model name is set for this JID, and the audio-levels case expects it to decode into the
	 * non-BN record.
	 */
	private static final String CAMERA = "cam01@xmpp-eu01.videohub.example/cam";

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		XmppControl.getInstance().setContext(app);
		// Removes listeners an earlier test registered on the singleton, so only this test's
		// listeners can change the call counts.
		CallbackRegistry.getInstance().clear(true);
	}

	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
	}

	/** A camera reply as the decoder expects it: the 85-byte header, then the payload. */
	static String reply(int cmd, int action, byte[] payload) {
		// A null payload gives a packet that is only the header, with length 0. This is the shape
		// of a set acknowledgement that carries no data.
		int length = payload == null ? 0 : payload.length;
		// Offsets used: a marker int at 0, cmd at 6, the action byte at 10, the payload length at
		// 13, and the payload from 85 on. All other header bytes stay zero. For example, a
		// 120-byte payload gives a 205-byte packet with 120 stored at offset 13.
		ByteBuffer packet = ByteBuffer.allocate(85 + length).order(ByteOrder.LITTLE_ENDIAN);
		packet.putInt(0, 0xFFFEFFFE);
		packet.putInt(6, cmd);
		packet.put(10, (byte) action);
		packet.putInt(13, length);
		if (payload != null) {
			// Absolute puts do not move the buffer's position, so it has to be set to 85 before
			// the relative put copies the payload.
			packet.position(85);
			packet.put(payload);
		}
		// Base64.DEFAULT can insert line breaks; header decodes with the same flag, so the two
		// stay symmetric.
		return "ipc://" + Base64.encodeToString(packet.array(), Base64.DEFAULT);
	}

	/** Decodes a built "ipc://" packet: {cmd, action, payload length}, payload in out[0]. */
	static int[] header(String chat, byte[][] out) {
		// Everything after the first "://" is the Base64 body. Callers holding a packet without a
		// prefix add one first.
		byte[] packet = Base64.decode(chat.substring(chat.indexOf("://") + 3), Base64.DEFAULT);
		ByteBuffer b = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(0xFFFEFFFE, b.getInt(0));
		int length = b.getInt(13);
		// The packet must be exactly header plus declared payload, so an extra or missing byte
		// fails here.
		assertEquals(85 + length, packet.length);
		if (out != null) {
			out[0] = Arrays.copyOfRange(packet, 85, packet.length);
		}
		// The action is returned as a signed byte widened to int. The actions compared in this
		// file are 4 and below.
		return new int[] { b.getInt(6), packet[10], length };
	}

	private static ConfigBlock timeZoneBlock(int level, int mode, String label) {
		// Starts from a zeroed 120-byte array. setLevel, setMode and setLabel write into it, and
		// data is later sent as the payload.
		ConfigBlock block = new ConfigBlock(new byte[120]);
		block.setLevel(level);
		block.setMode(mode);
		block.setLabel(label);
		return block;
	}

	@Test
	public void cameraReplyReachesTheListenerOfItsCommand() throws Exception {
		// got keeps the last values each listener saw: result and block from the config listener,
		// sender and key from the name listener. calls counts every invocation, so a dropped
		// packet shows up as an unchanged count.
		final Object[] got = new Object[4];
		final int[] calls = new int[1];
		ResponseDispatcher screen = new ResponseDispatcher();
		screen.configListener = new ResponseDispatcher.ConfigListener() {
			@Override
			public void onResponse(int result, ConfigBlock block) {
				calls[0]++;
				got[0] = result;
				got[1] = block;
			}
		};
		screen.deviceNameListener = new ResponseDispatcher.DeviceNameListener() {
			@Override
			public void onResponse(int result, String from, DeviceNameRecord record) {
				calls[0]++;
				got[2] = from;
				got[3] = record.readString(DeviceNameRecord.slot17);
			}
		};
		CallbackRegistry registry = CallbackRegistry.getInstance();
		registry.setPushCallback(app, screen);

		// get reply of 18 (time zone): the record the camera sent, read as TimeSetup reads it
		ResponseDispatcher.dispatch(registry, CAMERA, reply(18, 0, timeZoneBlock(23, 1, "CET-1CEST").data));
		assertEquals(1, calls[0]);
		assertEquals(1, got[0]);
		ConfigBlock block = (ConfigBlock) got[1];
		assertEquals(23, block.readInt(ConfigBlock.levelRange));
		assertEquals(1, block.readInt(ConfigBlock.modeRange));
		// The label written by setLabel is expected back through FieldDescriptor.of(2, 64).
		assertEquals("CET-1CEST", block.readString(FieldDescriptor.of(2, 64)));

		// 25 (key check): the sender and the key in slot 17
		DeviceNameRecord user = new DeviceNameRecord(new byte[40]);
		user.setSlot17("0123456789abcdef");
		ResponseDispatcher.dispatch(registry, CAMERA, reply(25, 1, user.data));
		assertEquals(2, calls[0]);
		assertEquals(CAMERA, got[2]);
		assertEquals("0123456789abcdef", got[3]);

		// a set acknowledged without payload: result 0, no record
		ResponseDispatcher.dispatch(registry, CAMERA, reply(18, 4, null));
		assertEquals(3, calls[0]);
		assertEquals(0, got[0]);
		assertNull(got[1]);

		// unknown command, a packet shorter than the header, a command nobody listens to: dropped
		ResponseDispatcher.dispatch(registry, CAMERA, reply(9999, 0, new byte[8]));
		ResponseDispatcher.dispatch(registry, CAMERA, "ipc://" + Base64.encodeToString(new byte[40], Base64.DEFAULT));
		ResponseDispatcher.dispatch(registry, CAMERA, reply(15, 0, new byte[200]));
		assertEquals(3, calls[0]);
	}

	@Test
	public void repliesDecodeIntoTheRecordOfTheSendersModel() throws Exception {
		final List<Object> got = new ArrayList<Object>();
		ResponseDispatcher screen = new ResponseDispatcher();
		screen.timerListener = new ResponseDispatcher.TimerListener() {
			@Override
			public void onResponse(int result, TimerBlock block) {
				got.add("BN mic " + block.readInt(TimerBlock.startRange) + " speaker " + block.readInt(TimerBlock.endRange));
			}
		};
		screen.timeWindowListener = new ResponseDispatcher.TimeWindowListener() {
			@Override
			public void onResponse(int result, TimeWindowBlock block) {
				got.add("legacy mic " + block.readInt(TimeWindowBlock.startRange) + " speaker " + block.readInt(TimeWindowBlock.endRange));
			}
		};
		screen.channelListListener = new ResponseDispatcher.ChannelListListener() {
			@Override
			public void onResponse(int result, ChannelListReader list) {
				for (ConnectionInfo ap : list.readEntries()) {
					got.add(ap.user + "/" + ap.token + "/" + ap.timeout);
				}
			}
		};
		CallbackRegistry registry = CallbackRegistry.getInstance();
		registry.setPushCallback(app, screen);
		String bnCamera = "cam02@xmpp-eu01.videohub.example/cam";
		// Setting a model name on this JID is what sends its audio-levels reply to timerListener.
		// CAMERA has no model set and goes to timeWindowListener.
		RosterManager.getInstance().setModelName(bnCamera, "SNH-P6410BN");

		// 38 (audio levels): TimerBlock for a BN model, TimeWindowBlock for the others
		byte[] levels = new byte[300];
		levels[212] = 3;
		levels[282] = 4;
		levels[283] = 5;
		ResponseDispatcher.dispatch(registry, bnCamera, reply(38, 0, levels));
		ResponseDispatcher.dispatch(registry, CAMERA, reply(38, 0, levels));

		// 151 (Wi-Fi scan): count, then 84-byte entries: SSID (quotes dropped), security, signal
		ByteBuffer scan = ByteBuffer.allocate(4 + 2 * 84).order(ByteOrder.LITTLE_ENDIAN);
		scan.putInt(0, 2);
		byte[] home = "\"Home WiFi\"".getBytes("UTF-8");
		System.arraycopy(home, 0, scan.array(), 4, home.length);
		System.arraycopy("WPA2".getBytes("UTF-8"), 0, scan.array(), 4 + 64, 4);
		// The expected entries report signal 70 as 3 and signal 20 as 1 in the timeout field.
		scan.put(4 + 80, (byte) 70);
		System.arraycopy("Guest".getBytes("UTF-8"), 0, scan.array(), 88, 5);
		System.arraycopy("NONE".getBytes("UTF-8"), 0, scan.array(), 88 + 64, 4);
		scan.put(88 + 80, (byte) 20);
		ResponseDispatcher.dispatch(registry, CAMERA, reply(151, 0, scan.array()));

		// The order of got matches the dispatch order, which holds only because each dispatch runs
		// its listener before returning.
		assertEquals(Arrays.asList("BN mic 3 speaker 5", "legacy mic 3 speaker 4", "Home WiFi/WPA2/3", "Guest/NONE/1"), got);
	}

	@Test
	public void theKeyRecordGoesOutAtTheLengthTheModelTakes() throws Exception {
		PacketBuilder builder = PacketBuilder.getInstance();
		byte[][] payload = new byte[1][];

		// GeneralSetup.sendPrivateKey: 25 set with the new key; legacy models take 40 bytes
		DeviceNameRecord user = new DeviceNameRecord(new byte[64]);
		user.setSlot17("fedcba9876543210");
		String legacy = builder.buildFilePacket(user, CAMERA, "SNH-1011N", false);
		// Expected header: command 25, action 4 (the same action the acknowledged set above used)
		// and a 40-byte payload.
		assertArrayEquals(new int[] { 25, 4, 40 }, header("ipc://" + legacy, payload));
		assertEquals("fedcba9876543210", new DeviceNameRecord(payload[0]).readString(DeviceNameRecord.slot17));
		String bn = builder.buildFilePacket(user, CAMERA, "SNH-P6410BN", false);
		assertArrayEquals(new int[] { 25, 4, 64 }, header("ipc://" + bn, payload));
	}

	@Test
	public void chatRouterHandsEachSchemeToItsCallback() throws Exception {
		// Logs in if needed and opens the camera's home, so the engine is live and routes chats
		// for this JID.
		PlatformCamera.home();
		final List<String> got = new ArrayList<String>();
		CallbackRegistry registry = CallbackRegistry.getInstance();
		registry.handlerCallback = new Callbacks.ResultCallback() {
			@Override
			public void onResult(String value) {
				got.add("ctrl:" + value);
			}
		};
		RelayCallbackHolder relay = new RelayCallbackHolder();
		relay.callback = new RelayCallbackHolder.ValueCallback() {
			@Override
			public void onValue(String value) {
				got.add("strm:" + value);
			}
		};
		registry.setStatusCallback(app, relay);
		registry.setMotionCallback(app, new AddCameraListener() {
			@Override
			public void onAddCamera(String msg) {
				got.add("plain:" + msg);
			}
		});

		// chats the camera sends on its own, as the engine delivers them
		String user = PlatformCamera.USER + "@im.service.example";
		CallEngine.deliver(user, PlatformCamera.JID, "ctrl://PGxlZD5vbjwvbGVkPg==");
		CallEngine.deliver(user, PlatformCamera.JID, "strm://relay 1");
		CallEngine.deliver(user, PlatformCamera.JID, "SNH-P6410BN registered");
		// Delivery is asynchronous, so the test waits until all three callbacks have run before
		// comparing the whole list.
		PlatformCamera.waitFor(() -> got.size() == 3);
		assertEquals(Arrays.asList("ctrl:PGxlZD5vbjwvbGVkPg==", "strm:strm://relay 1", "plain:SNH-P6410BN registered"), got);
	}

	@Test
	public void commandBatchSendsInOrderAndReportsSetAndGet() throws Exception {
		PlatformCamera.home();
		final List<Integer> results = new ArrayList<Integer>();
		IpcCallback screenCallback = new IpcCallback() {
			@Override
			public void onResult(int result) {
				results.add(result);
			}
		};
		final ConfigBlock[] shown = new ConfigBlock[1];
		ResponseDispatcher screen = new ResponseDispatcher();
		screen.configListener = new ResponseDispatcher.ConfigListener() {
			@Override
			public void onResponse(int result, ConfigBlock block) {
				if (result == 1) {
					shown[0] = block;
				}
			}
		};
		DataManager data = new DataManager();
		// The dispatcher sends commands to the JID, reports results through screenCallback and
		// passes decoded replies to screen's listeners.
		CommandDispatcher dispatcher = new CommandDispatcher(screenCallback, screen, app, PlatformCamera.JID);

		// TimeSetup.getRequest: get 18, the camera's zone
		ArrayList<IntRange> get = new ArrayList<IntRange>();
		get.add(new IntRange(1, 18));
		// Each startCommands call adds exactly one entry to results: 1 after this get, 0 after the
		// two-command key-check-and-set batch below.
		dispatcher.startCommands(get, data);
		PlatformCamera.waitFor(() -> results.size() == 1);
		assertEquals(Arrays.asList(1), results);
		// The level the camera holds now. The set below changes it to 7, and a second get confirms
		// the camera kept that value.
		assertEquals(5, shown[0].readInt(ConfigBlock.levelRange));

		// TimeSetup.setRequest: key check (get 25), then set 18 with the edited block; the camera keeps it
		data.configBlock = shown[0];
		// The set takes its block from data.configBlock, so the block the get produced is edited
		// in place and handed back.
		data.configBlock.setLevel(7);
		ArrayList<IntRange> set = new ArrayList<IntRange>();
		set.add(new IntRange(1, 25));
		set.add(new IntRange(0, 18));
		dispatcher.startCommands(set, data);
		PlatformCamera.waitFor(() -> results.size() == 2);
		assertEquals(Arrays.asList(1, 0), results);
		dispatcher.startCommands(get, data);
		PlatformCamera.waitFor(() -> results.size() == 3);
		assertEquals(7, shown[0].readInt(ConfigBlock.levelRange));

		// not logged in: nothing leaves the app, nothing comes back
		PlatformCamera.logout();
		dispatcher.startCommands(get, data);
		// settle waits a fixed time instead of calling waitFor, because the expected outcome is
		// that nothing arrives.
		PlatformCamera.settle();
		assertEquals(3, results.size());
	}
}
