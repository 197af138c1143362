/*
 * Builds binary control packets for a camera and sends them Base64-encoded as chat messages. One
 * 85-byte header is kept in packetBuffer; the constructor fills its fixed fields, and the command,
 * action and payload length are rewritten for each send. Every sender calls setCommand and then
 * packSendPacket. packSendPacket copies the header plus the payload, encodes it, and either sends
 * it to the given user through LoginManager or returns the string. For some records the command
 * number depends on whether CameraUtils reports a BN model, and ResponseDispatcher reads the same
 * header layout from replies.
 */
package unnamed;

import android.util.Base64;

import java.util.Arrays;

public class PacketBuilder {
    public static final String TAG = "jj";
    /**
     * Created lazily by getInstance; the static send helpers use this field directly, so
     * getInstance must have run before them.
     */
    private static PacketBuilder instance = null;
    private final int protocolVersion = 0;
    private final int headerLength = 6;
    /**
     * Shared header: each command's setCommand and packSendPacket must run together before another
     * command is set, since both write this buffer.
     */
    private byte[] packetBuffer = new byte[85];

    public static synchronized PacketBuilder getInstance() {
        PacketBuilder packetBuilder;
        synchronized (PacketBuilder.class) {
            if (instance == null) {
                instance = new PacketBuilder();
            }
            packetBuilder = instance;
        }
        return packetBuilder;
    }

    public PacketBuilder() {
        // Layout: bytes 0-3 a fixed int, 4 the protocol version, 5 the header length field, 6-9
        // the command, 10 the action, 11 zero, 12 a 255 byte, and 13-16 the payload length. Bytes
        // 17-56 are a 40-byte string, 57-60 the int 80, 61-76 a 16-byte string, and 77-84 bytes of
        // 255.
        writeIntLittleEndian(this.packetBuffer, 0, -65538);
        this.packetBuffer[4] = (byte) protocolVersion;
        this.packetBuffer[5] = (byte) headerLength;
        writeIntLittleEndian(this.packetBuffer, 6, 0);
        this.packetBuffer[10] = 0;
        this.packetBuffer[11] = 0;
        this.packetBuffer[12] = (byte) 255;
        writeIntLittleEndian(this.packetBuffer, 13, 0);
        fillStringField(this.packetBuffer, "127.0.0.1", 17, 40);
        writeIntLittleEndian(this.packetBuffer, 57, 80);
        fillStringField(this.packetBuffer, "admin", 61, 16);
        Arrays.fill(this.packetBuffer, 77, 85, (byte) 255);
    }

    public final void setCommand(int command, int action) {
        writeIntLittleEndian(this.packetBuffer, 6, command);
        // Only the low 8 bits of action are kept, so 260 is stored as 4.
        this.packetBuffer[10] = (byte) (action & 255);
        this.packetBuffer[11] = 0;
    }

    public final String requestGetPacket(int command, int action, String to) {
        byte[] bytes;
        boolean sendNeedEnQueue = true;
        // The class name is only used in a log string, but XmppControl's instance and its context
        // must exist or this call throws.
        String currentActivity = XmppControl.getInstance().context.getClass().getSimpleName();
        String logMsg = ("requestGetPacket() currentActivity = " + currentActivity + "  ,cmd = " + command + " , action = " + action);
        LogManager.onLogStart();
        // Command 35 sends 64 zero bytes, commands 80 and 154 send four zero bytes, and every
        // other command sends no payload.
        switch (command) {
            case 35:
                setCommand(command, action);
                bytes = new byte[64];
                for (int i = 0; i < 64; i++) {
                    bytes[i] = 0;
                }
                break;
            case 80:
            case 154:
                setCommand(command, action);
                bytes = new byte[]{0, 0, 0, 0};
                break;
            default:
                setCommand(command, action);
                bytes = null;
                break;
        }
        // For command 25 the packet is returned as a Base64 string instead of being sent.
        if (command == 25) {
            sendNeedEnQueue = false;
        }
        return packSendPacket(bytes, sendNeedEnQueue, to);
    }

    public final String requestTokenPacket(String target, String data) {
        String currentActivityName = XmppControl.getInstance().context.getClass().getSimpleName();
        String log = ("requestGetPacket currentActivity = " + currentActivityName + "  ,cmd = " + 1014 + "  , action = " + 0);
        LogManager.onLogStop();
        int command = 1014;
        int action = 0;
        setCommand(command, action);
        // data is copied into a zero-filled 64-byte field; if its bytes exceed 64, the field stays
        // all zeros.
        byte[] sendData = fillStringField(new byte[64], data, 0, 64);
        String tokenLog = ("###requestGetPacket mPrevSettingToken = " + data);
        LogManager.onLogStop();
        return packSendPacket(sendData, true, target);
    }

    public final String packSendPacket(byte[] sendData, boolean sendNeedEnQueue, String friendId) {
        byte[] sendMsg;
        if (sendData == null) {
            LogManager.onLogStop();
            // With no payload the length field is reset to 0, because it still holds the length
            // from the previous send.
            writeIntLittleEndian(this.packetBuffer, 13, 0);
            sendMsg = new byte[this.packetBuffer.length];
            System.arraycopy(this.packetBuffer, 0, sendMsg, 0, this.packetBuffer.length);
        } else {
            writeIntLittleEndian(this.packetBuffer, 13, sendData.length);
            // The message is the header plus the payload: a 12-byte payload puts 12 at offset 13
            // and makes 97 bytes in all.
            sendMsg = new byte[this.packetBuffer.length + sendData.length];
            System.arraycopy(this.packetBuffer, 0, sendMsg, 0, this.packetBuffer.length);
            String packSendPacket = ("packSendPacket add sendData data =" + sendData + " length = " + sendData.length);
            LogManager.onLogStop();
            System.arraycopy(sendData, 0, sendMsg, this.packetBuffer.length, sendData.length);
        }
        int length = sendMsg.length;
        logBytes(sendMsg, length);
        if (sendNeedEnQueue) {
            // Flag 0 is Base64.DEFAULT, which wraps the output lines with newlines.
            String sendMsgStr = Base64.encodeToString(sendMsg, 0);
            String senderTag = "sender = ";
            byte[] sender = sendMsg;
            String senderLog = (senderTag + sender);
            LogManager.onLogStop();
            String sendMsgLogTag = "sendMsg = ";
            String senderStr = sendMsgStr;
            String sendMsgLog = (sendMsgLogTag + senderStr);
            LogManager.onLogStop();
            // After a send the method returns an empty string, not the encoded packet.
            sendIpcMessage(sendMsgStr, friendId);
            return "";
        }
        return Base64.encodeToString(sendMsg, 0);
    }

    private static void logBytes(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02x", Byte.valueOf(data[i])));
            sb.append(" ");
        }
    }

    public final void sendPacket(ConfigStringRecord configStringRecord, String friendName, String cameraName) {
        if (configStringRecord == null) {
            return;
        }
        sendPacketSelect(configStringRecord, friendName, cameraName);
    }

    public final void sendPacket(PowerBlock powerBlock, String toUser) {
        if (powerBlock == null) {
            return;
        }
        sendPacketAlt(powerBlock, toUser);
    }

    public final void sendPacket(RecordBlock recordBlock, String frndID) {
        if (recordBlock == null) {
            return;
        }
        sendPacketAlt(recordBlock, frndID);
    }

    public final void sendPacket(LabelBlock labelBlock, String frndName, String cameraName) {
        if (labelBlock == null) {
            return;
        }
        sendPacketSelect(labelBlock, frndName, cameraName);
    }

    public static void sendPacketWithSuffix(String toUser, String cameraName) {
        // BN models use 1003 and others 157, the same pair as the LabelBlock setter, but with
        // action 0 where the setters use 4.
        if (CameraUtils.isSnhBnModel(cameraName)) {
            instance.requestGetPacket(1003, 0, toUser);
        } else {
            instance.requestGetPacket(157, 0, toUser);
        }
    }

    public static void sendPacketWithPrefix(String toUser, String cameraName) {
        // BN models use 1002 and others 156, matching the ConfigStringRecord setter.
        if (CameraUtils.isSnhBnModel(cameraName)) {
            instance.requestGetPacket(1002, 0, toUser);
        } else {
            instance.requestGetPacket(156, 0, toUser);
        }
    }

    public final boolean sendPacket(ArmingBlock armingBlock, String target) {
        if (armingBlock == null) {
            return false;
        }
        try {
            byte[] data = armingBlock.data;
            // The record's bytes are sent with one zero byte appended, so 10 bytes become an
            // 11-byte payload.
            byte[] sendData = new byte[(data.length + 1)];
            System.arraycopy(data, 0, sendData, 0, data.length);
            sendData[data.length] = 0;
            setCommand(154, 4);
            packSendPacket(sendData, true, target);
        } catch (Exception e) {
            String str = "exception =" + e.getMessage();
            LogManager.onLogStop();
        }
        // Returns false only for a null block, and true even if building or sending threw.
        return true;
    }

    public final void sendPacket(TimerBlock timerBlock, String toUser) {
        if (timerBlock == null) {
            return;
        }
        byte[] data = timerBlock.data;
        setCommand(38, 4);
        // Timer and time-window blocks share command 38; for replies, ResponseDispatcher picks the
        // record type by the sender's model.
        packSendPacket(data, true, toUser);
    }

    public final void sendPacket(TimeWindowBlock timeWindowBlock, String toUser) {
        if (timeWindowBlock == null) {
            return;
        }
        byte[] data = timeWindowBlock.data;
        setCommand(38, 4);
        packSendPacket(data, true, toUser);
    }

    public final void sendPacket(FlagRecord flagRecord, String toUser) {
        if (flagRecord == null) {
            return;
        }
        byte[] data = flagRecord.data;
        // Flag and IPC config records share command 89 and are told apart in replies by the
        // sender's model.
        setCommand(89, 4);
        packSendPacket(data, true, toUser);
    }

    public final void sendPacket(IpcConfigRecord ipcConfigRecord, String toUser) {
        if (ipcConfigRecord == null) {
            return;
        }
        byte[] data = ipcConfigRecord.data;
        setCommand(89, 4);
        packSendPacket(data, true, toUser);
    }

    public final void sendPacket(SwitchBlock switchBlock, String toUser) {
        if (switchBlock == null) {
            return;
        }
        setCommand(155, 4);
        packSendPacket(switchBlock.data, true, toUser);
    }

    public final void sendPacket(EnabledFlagRecord enabledFlagRecord, String toUser) {
        if (enabledFlagRecord == null) {
            return;
        }
        setCommand(1001, 4);
        packSendPacket(enabledFlagRecord.data, true, toUser);
    }

    public final void sendPacketSelect(ConfigStringRecord configStringRecord, String toUser, String cameraName) {
        if (configStringRecord == null) {
            return;
        }
        // BN cameras get 1002 and others 156; replies reach configStringAltListener and
        // configStringListener respectively.
        if (CameraUtils.isSnhBnModel(cameraName)) {
            setCommand(1002, 4);
        } else {
            setCommand(156, 4);
        }
        packSendPacket(configStringRecord.data, true, toUser);
    }

    private void sendPacketAlt(PowerBlock powerBlock, String toUser) {
        if (powerBlock == null) {
            return;
        }
        // Replies with command 165 reach powerListener in ResponseDispatcher.
        setCommand(165, 4);
        packSendPacket(powerBlock.data, true, toUser);
    }

    private void sendPacketAlt(RecordBlock ownershipPacket, String toUser) {
        if (ownershipPacket == null) {
            return;
        }
        // Replies with command 167 reach recordListener.
        setCommand(167, 4);
        packSendPacket(ownershipPacket.data, true, toUser);
    }

    private void sendPacketSelect(LabelBlock labelBlock, String toUser, String cameraName) {
        if (labelBlock == null) {
            return;
        }
        if (CameraUtils.isSnhBnModel(cameraName)) {
            setCommand(1003, 4);
        } else {
            setCommand(157, 4);
        }
        packSendPacket(labelBlock.data, true, toUser);
    }

    public final void sendPacket(DeviceInfoRecord deviceInfoRecord, String toUser) {
        if (deviceInfoRecord == null) {
            return;
        }
        byte[] data = deviceInfoRecord.data;
        // Replies to command 24 also go to the registry's deviceCallback in
        // ResponseDispatcher.dispatch.
        setCommand(24, 4);
        packSendPacket(data, true, toUser);
    }

    public final void sendPacket(CredentialBlock credentialBlock, String toUser) {
        if (credentialBlock == null) {
            return;
        }
        byte[] data = credentialBlock.data;
        setCommand(15, 4);
        packSendPacket(data, true, toUser);
    }

    public final String buildFilePacket(DeviceNameRecord deviceNameRecord, String toUser, String cameraName, boolean sendNeedEnQueue) {
        if (deviceNameRecord == null) {
            return null;
        }
        byte[] data = deviceNameRecord.data;
        byte[] fileData;
        // Non-BN models send exactly the first 40 bytes, so data must hold at least 40; BN models
        // send all of it.
        if (CameraUtils.isSnhBnModel(cameraName)) {
            fileData = new byte[data.length];
            System.arraycopy(data, 0, fileData, 0, data.length);
        } else {
            fileData = new byte[40];
            System.arraycopy(data, 0, fileData, 0, 40);
        }
        setCommand(25, 4);
        // With sendNeedEnQueue false the encoded packet is returned, as requestGetPacket does for
        // command 25.
        return packSendPacket(fileData, sendNeedEnQueue, toUser);
    }

    public final void sendPacket(ConfigBlock configBlock, String toUser) {
        if (configBlock == null) {
            return;
        }
        byte[] data = configBlock.data;
        setCommand(18, 4);
        packSendPacket(data, true, toUser);
    }

    public final void sendPacket(FlagBlock flagBlock, String toUser) {
        byte[] data = flagBlock.data;
        // The same FlagBlock goes out as 1022 here and as 46 through sendPacketAlt; replies to
        // both reach flagBlockListener.
        setCommand(1022, 4);
        packSendPacket(data, true, toUser);
    }

    public static void sendCommand1023(String id) {
        // Sends no payload, with action 4.
        instance.requestGetPacket(1023, 4, id);
    }

    // Writes value as four bytes, least significant byte first; negative values as unsigned 32-bit.
    private static void writeIntLittleEndian(byte[] data, int offset, int value) {
        // Example: 0x01020304 at offset 6 gives bytes 04 03 02 01 at offsets 6 to 9, and -1 gives
        // ff ff ff ff.
        long unsigned = value < 0 ? value + 4294967296L : value;
        // Filling from offset + 3 downward while the shift falls from 24 puts the high byte last.
        // If offset + 3 is past the end, the first write throws and nothing is written.
        int index = offset + 3;
        int shift = 24;
        while (index >= offset) {
            byte b = (byte) (unsigned >> shift);
            try {
                data[index] = b;
                index--;
                shift -= 8;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    private static byte[] fillStringField(byte[] fill, String baseString, int beginPoint, int maxLength) {
        // temp starts zeroed, so the bytes after the string stay 0: "admin" in 16 bytes is 5 text
        // bytes and 11 zeros.
        byte[] temp = new byte[maxLength];
        Arrays.fill(temp, 0, maxLength - 1, (byte) 0);
        try {
            if (baseString != null && baseString.length() > 0) {
                // getBytes uses the platform default charset; if the bytes exceed maxLength this
                // copy throws and fill is left unchanged at that field.
                byte[] origin = baseString.getBytes();
                System.arraycopy(origin, 0, temp, 0, origin.length);
            }
            System.arraycopy(temp, 0, fill, beginPoint, maxLength);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fill;
    }

    public final void sendPacketAlt(FlagBlock flagBlock, String id) {
        byte[] data = flagBlock.data;
        setCommand(46, 4);
        packSendPacket(data, true, id);
    }

    public final void sendPacket(ReadyBlock readyBlock, String toUser) {
        byte[] data = readyBlock.data;
        setCommand(94, 4);
        packSendPacket(data, true, toUser);
    }

    public final void sendPacket(ChannelBlock channelBlock, String id) {
        byte[] data = channelBlock.data;
        setCommand(36, 4);
        packSendPacket(data, true, id);
    }

    public final boolean sendPacket(StatusBlock statusBlock, String id) {
        if (statusBlock == null) {
            return false;
        }
        try {
            byte[] data = statusBlock.data;
            byte[] sendData = new byte[(data.length + 1)];
            System.arraycopy(data, 0, sendData, 0, data.length);
            sendData[data.length] = 0;
            setCommand(80, 4);
            packSendPacket(sendData, true, id);
        } catch (Exception e) {
            String str = "exception =" + e.getMessage();
            LogManager.onLogStop();
        }
        return true;
    }

    public final void sendPacket(ModeBlock modeBlock, String id) {
        byte[] data = modeBlock.data;
        setCommand(149, 4);
        packSendPacket(data, true, id);
    }

    public final void sendPacket(OptionBlock optionBlock, String id) {
        byte[] data = optionBlock.data;
        setCommand(1008, 4);
        packSendPacket(data, true, id);
    }

    public final void sendCommand50(String id) {
        // Sends a nine-byte payload, all zero except byte 8, which is 1, with action 7.
        byte[] data = new byte[9];
        data[8] = 1;
        setCommand(50, 7);
        packSendPacket(data, true, id);
    }

    public final void sendPacket(ProfileBlock profileBlock, String id) {
        byte[] data = profileBlock.data;
        setCommand(1009, 4);
        packSendPacket(data, true, id);
    }

    private static void sendIpcMessage(String msg, String frndId) {
        LoginManager loginManager = LoginManager.getInstance();
        // When the user is not logged in, the message is dropped without notice.
        if (loginManager.isLoggedIn()) {
            loginManager.sendChat(frndId, CameraUtils.withSchemeSuffix("ipc") + msg);
        }
    }

    public final void sendPacket(DateBlock controlBlock, String id) {
        byte[] data = controlBlock.data;
        // Uses action 7 like sendCommand50; replies with command 152 reach counterListener in
        // ResponseDispatcher.
        setCommand(152, 7);
        packSendPacket(data, true, id);
    }
}
