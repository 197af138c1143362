/*
 * Stands in for the native XMPP/Jingle call engine (libsmartcam_callmanager) behind CallManager and
 * MediaConnection: stubs/native/smartcam_callmanager.c forwards their native methods here. It does the
 * engine's work against the stand-ins' data, read afresh per request: accounts.tsv and installations.tsv
 * (who may log in), cameras.tsv (a camera is in the roster of its owner; its presence comes from "online",
 * its resource is its model, its roster name is "name"). A chat to a camera goes to its stand-in
 * (standin.PlatformCameras), whose answers come back as the camera's chats. What the server reports comes
 * through CallManager's cb* methods from the engine's own thread, after the request has returned. A run drops the
 * logged-in session as a lost connection would (closed, ERROR_CONNECTION_CLOSED) with a file session-drop in the run's
 * data (target/standin-data).
 */
package com.ixbelix.smartcam;

import com.ixbelix.smartcam.CallManager.LoginState;
import com.ixbelix.smartcam.CallManager.LogoutReason;
import com.ixbelix.smartcam.CallManager.SessionState;
import com.ixbelix.smartcam.MediaConnection.ConnectionType;
import com.ixbelix.smartcam.MediaConnection.MediaDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import standin.PlatformCameras;
import standin.StandIns;
import standin.Table;

public final class CallEngine {

	/** The engine's own thread: the server's answers arrive on it, in order. */
	private static final ScheduledExecutorService network = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "callengine");
		thread.setDaemon(true);
		return thread;
	});

	private static String server;
	/** The logged-in account (an accounts.tsv id or an installation's xmppUser), null when logged out. */
	private static String account;
	private static String loginJid;
	private static int lastSession;
	private static final Map<String, Object[]> sessions = new HashMap<String, Object[]>();
	private static final Map<Integer, Object[]> profiles = new HashMap<Integer, Object[]>();

	/** A run drops the logged-in session with a file target/standin-data/session-drop (see above); the file goes. */
	static {
		network.scheduleWithFixedDelay(() -> {
			if (StandIns.data("session-drop").delete()) {
				close(LogoutReason.ERROR_CONNECTION_CLOSED);
			}
		}, 300, 300, TimeUnit.MILLISECONDS);
	}

	private CallEngine() {
	}

	static synchronized boolean setConfiguration(String server) {
		CallEngine.server = server;
		return server != null && !server.isEmpty();
	}

	/** Logs in as jid's user: opening, then open, or closed as unauthorized for an unknown user or a wrong password. */
	static synchronized boolean start(final String jid, final String password) {
		if (server == null || jid == null) {
			return false;
		}
		account = null;
		sessions.clear();
		network.schedule(() -> {
			CallManager.cbLoginState(LoginState.STATE_OPENING.ordinal(), LogoutReason.ERROR_NONE.ordinal());
			String user = jid.split("@")[0];
			boolean known = knows("accounts", "id", "password", user, password)
					|| knows("installations", "xmppUser", "xmppPassword", user, password);
			synchronized (CallEngine.class) {
				account = known ? user : null;
				loginJid = jid;
			}
			if (known) {
				CallManager.cbLoginState(LoginState.STATE_OPEN.ordinal(), LogoutReason.ERROR_NONE.ordinal());
			} else {
				CallManager.cbLoginState(LoginState.STATE_CLOSED.ordinal(), LogoutReason.ERROR_UNATHORIZED.ordinal());
			}
		}, 100, TimeUnit.MILLISECONDS);
		return true;
	}

	static synchronized boolean stop() {
		return close(LogoutReason.ERROR_NONE);
	}

	/** Ends the login: closed, for the reason given (ERROR_NONE when the app stops it). */
	private static synchronized boolean close(LogoutReason reason) {
		if (account == null) {
			return false;
		}
		account = null;
		sessions.clear();
		network.execute(() -> CallManager.cbLoginState(LoginState.STATE_CLOSED.ordinal(), reason.ordinal()));
		return true;
	}

	/**
	 * Hands the text to the camera's stand-in; its answers come back as chats from the camera, a network's round trip
	 * later (as on a phone, a screen that asks in onCreate is laid out before the answer comes).
	 */
	static synchronized boolean sendChat(String to, final String text) {
		final Map<String, String> camera = camera(to);
		if (account == null || camera == null || !"yes".equals(camera.get("online"))) {
			return false;
		}
		final String from = loginJid;
		network.schedule(() -> {
			try {
				for (String answer : PlatformCameras.chat(camera.get("jid"), from, text)) {
					CallManager.cbReceiveChat(camera.get("jid") + "/" + camera.get("model"), answer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, 100, TimeUnit.MILLISECONDS);
		return true;
	}

	/** A chat that a camera sends on its own (an event): it reaches toJid's user if that user is logged in. */
	public static synchronized void deliver(String toJid, String fromJid, final String text) {
		if (account == null || toJid == null || !account.equalsIgnoreCase(toJid.split("@")[0])) {
			return;
		}
		Map<String, String> camera = camera(fromJid);
		final String from = fromJid.contains("/") || camera == null ? fromJid : camera.get("jid") + "/" + camera.get("model");
		network.execute(() -> CallManager.cbReceiveChat(from, text));
	}

	static synchronized String[] getRosters() {
		List<String> jids = new ArrayList<String>();
		for (Map<String, String> camera : roster()) {
			jids.add(camera.get("jid"));
		}
		return jids.toArray(new String[0]);
	}

	/** Reports the presence of every camera in the account's roster. */
	static synchronized boolean refreshRosters() {
		if (account == null) {
			return false;
		}
		for (Map<String, String> camera : roster()) {
			presence(camera);
		}
		return true;
	}

	/** Asks the camera for its presence; an online camera asks back, and approving that makes it "both". */
	static synchronized boolean addBuddy(String jid) {
		Table cameras = table("cameras");
		Map<String, String> camera = cameras == null ? null : cameras.find("jid", bare(jid));
		if (account == null || camera == null) {
			return false;
		}
		camera.put("owner", account);
		save(cameras);
		if ("yes".equals(camera.get("online"))) {
			final String bareJid = camera.get("jid");
			network.execute(() -> CallManager.cbRecvSubscriptionRequest(bareJid));
		}
		return true;
	}

	static synchronized boolean approveSubscriber(String jid) {
		final Map<String, String> camera = buddy(jid);
		if (camera == null) {
			return false;
		}
		network.execute(() -> CallManager.cbAddBuddyState(camera.get("jid"), "both"));
		presence(camera);
		return true;
	}

	static synchronized boolean denySubscriber(String jid) {
		return buddy(jid) != null;
	}

	/** Renames a camera of the roster; its presence then carries the new name. */
	static synchronized boolean updateBuddy(String jid, String name) {
		Table cameras = table("cameras");
		Map<String, String> camera = cameras == null ? null : cameras.find("jid", bare(jid));
		if (account == null || camera == null || !account.equalsIgnoreCase(camera.get("owner"))) {
			return false;
		}
		camera.put("name", name);
		save(cameras);
		presence(camera);
		return true;
	}

	static synchronized boolean removeBuddy(String jid) {
		Table cameras = table("cameras");
		final Map<String, String> camera = cameras == null ? null : cameras.find("jid", bare(jid));
		if (account == null || camera == null || !account.equalsIgnoreCase(camera.get("owner"))) {
			return false;
		}
		camera.put("owner", "");
		save(cameras);
		network.execute(() -> CallManager.cbRemoveBuddyState(camera.get("jid"), "remove"));
		return true;
	}

	static synchronized void addMediaProfile(int profileId, int aid, String aname, int aclock, int apriority, int abitrate,
			int achannels, int vid, String vname, int vclock, int vpriority, int vwidth, int vheight, int vframerate) {
		profiles.put(profileId, new Object[] {aid, aname, aclock, apriority, abitrate, achannels, vid, vname, vclock, vpriority,
				vwidth, vheight, vframerate});
	}

	static synchronized void removeMediaProfile(int profileId) {
		profiles.remove(profileId);
	}

	/**
	 * Calls an online camera with a media profile: the session is accepted, its video (received) and audio (both
	 * ways) connections are added and ready, and it is in progress; the camera's picture (PlatformCameras.video)
	 * arrives as RTP until the call ends.
	 */
	static synchronized String initiateCall(String jid, final int profileId) {
		Map<String, String> camera = camera(jid);
		final Object[] p = profiles.get(profileId);
		if (account == null || camera == null || !"yes".equals(camera.get("online")) || p == null) {
			return "";
		}
		final String id = "session" + (++lastSession);
		sessions.put(id, new Object[] {camera.get("jid"), profileId});
		// the camera answers a moment later, as over the network (after the caller has set the call up)
		network.schedule(() -> {
			CallManager.cbSessionState(id, SessionState.STATE_SENTINITIATE.ordinal());
			CallManager.cbSessionState(id, SessionState.STATE_RECEIVEDACCEPT.ordinal());
			for (boolean audio : new boolean[] {false, true}) {
				CallManager.cbAddMediaConnection(audio, id, MediaDirection.MD_RecvOnly.ordinal(), 0x5d3a0000L + lastSession,
						(Integer) p[0], (String) p[1], (Integer) p[2], (Integer) p[3], (Integer) p[4], (Integer) p[5], (Integer) p[6],
						(String) p[7], (Integer) p[8], (Integer) p[9], (Integer) p[10], (Integer) p[11], (Integer) p[12]);
				CallManager.cbConnectionReady(audio, MediaDirection.MD_RecvOnly.ordinal(), true, audio,
						ConnectionType.CT_Ice_Local.ordinal(), ConnectionType.CT_Ice_Local.ordinal());
			}
			CallManager.cbSessionState(id, SessionState.STATE_INPROGRESS.ordinal());
		}, 100, TimeUnit.MILLISECONDS);
		// the camera's picture, ten frames a second, while the call lasts
		final int[] frame = {0};
		final ScheduledFuture<?>[] video = new ScheduledFuture<?>[1];
		video[0] = network.scheduleAtFixedRate(() -> {
			synchronized (CallEngine.class) {
				if (!sessions.containsKey(id)) {
					video[0].cancel(false);
					return;
				}
			}
			for (byte[] packet : PlatformCameras.video(3 * frame[0], 9000L * frame[0])) {
				CallManager.cbRecvRtp(false, MediaDirection.MD_RecvOnly.ordinal(), packet);
			}
			frame[0]++;
		}, 200, 100, TimeUnit.MILLISECONDS);
		return id;
	}

	static synchronized String initiateVoiceSession() {
		if (account == null) {
			return "";
		}
		String id = "session" + (++lastSession);
		sessions.put(id, new Object[] {null, 0});
		return id;
	}

	static synchronized String getInitiator(String id) {
		return sessions.containsKey(id) ? loginJid : "";
	}

	static synchronized int getMediaProfileId(String id) {
		return sessions.containsKey(id) ? (Integer) sessions.get(id)[1] : 0;
	}

	/** Ends a session: terminated, its connections removed, deinitialised. */
	static synchronized boolean hangup(final String id) {
		if (sessions.remove(id) == null) {
			return false;
		}
		network.execute(() -> {
			CallManager.cbSessionState(id, SessionState.STATE_SENTTERMINATE.ordinal());
			CallManager.cbRemoveMediaConnection(false, MediaDirection.MD_RecvOnly.ordinal());
			CallManager.cbRemoveMediaConnection(true, MediaDirection.MD_RecvOnly.ordinal());
			CallManager.cbSessionState(id, SessionState.STATE_DEINIT.ordinal());
		});
		return true;
	}

	/** MediaConnection's RTP/RTCP: taken while a session is up. */
	static synchronized boolean send(boolean audio, int mediaDirection, byte[] data, int length) {
		return !sessions.isEmpty() && data != null && length <= data.length;
	}

	private static void presence(final Map<String, String> camera) {
		network.execute(() -> CallManager.cbPresenceStatus(camera.get("jid"), camera.get("model"), camera.get("name"), "both",
				"yes".equals(camera.get("online")), 0, true));
	}

	private static boolean knows(String name, String idColumn, String passwordColumn, String user, String password) {
		Table table = table(name);
		if (table != null) {
			for (Map<String, String> row : table.rows) {
				if (user.equalsIgnoreCase(row.get(idColumn)) && password != null && password.equals(row.get(passwordColumn))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The logged-in account's cameras. */
	private static List<Map<String, String>> roster() {
		List<Map<String, String>> cameras = new ArrayList<Map<String, String>>();
		Table table = table("cameras");
		if (account != null && table != null) {
			for (Map<String, String> camera : table.rows) {
				if (account.equalsIgnoreCase(camera.get("owner"))) {
					cameras.add(camera);
				}
			}
		}
		return cameras;
	}

	private static Map<String, String> buddy(String jid) {
		Map<String, String> camera = camera(jid);
		return account != null && camera != null && account.equalsIgnoreCase(camera.get("owner")) ? camera : null;
	}

	private static Map<String, String> camera(String jid) {
		Table cameras = table("cameras");
		return cameras == null ? null : cameras.find("jid", bare(jid));
	}

	private static String bare(String jid) {
		return jid == null ? null : jid.split("/")[0].trim().toLowerCase();
	}

	private static Table table(String name) {
		try {
			return Table.load(name);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void save(Table table) {
		try {
			table.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
