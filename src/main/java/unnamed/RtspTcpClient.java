/*
 * Runs an RTSP session over one TCP socket and then reads interleaved media from that same socket.
 * run picks the server address, connects, sends the first OPTIONS request and then polls the input
 * stream. Until an RTP-Info line has been seen, each chunk read goes to parseResponse, which
 * matches a header line against lastMethod, hands the response text to the shared RtspClient
 * through sendReply and sends the next request in the chain. Once a chunk begins with '$', or once
 * rtpInfoSeen is set, receiveData parses frames into RtpPacket or AudioPacket objects for the
 * packet listener. The running flag is shared by the read loop, the keep-alive thread and stop.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class RtspTcpClient implements Runnable{

    private static final String TAG = "iq";
    /**
     * Cleared by stop, by a failure escaping run, and by the keep-alive thread when it is
     * interrupted; both loops poll it.
     */
    private boolean running = false;
    private StreamBuffer state = null;
    private RtspClient config = null;
    private String lastMethod = "";
    /**
     * Set when a PLAY response carries RTP-Info; from then on run skips parseResponse and passes
     * every available read to receiveData. Only stop resets it.
     */
    private boolean rtpInfoSeen = false;
    /**
     * Cleared when the DESCRIBE body length is below 580, which makes the SETUP_A reply lead
     * straight to PLAY and skip SETUP_B.
     */
    private boolean useTcpSetup = true;
    /**
     * These keys go to RtspClient through buildRequest and are compared with lastMethod in
     * parseResponse, so the handshake only advances when the stored method equals one of them.
     */
    private final String optionsFirst =  "OPTIONS_A";
    private final String optionsSecond = "OPTIONS_B";
    private final String describe = "DESCRIBE";
    private final String setupFirst = "SETUP_A";
    private final String setupSecond = "SETUP_B";
    private final String play = "PLAY";
    private final String getParameter = "GET_PARAMETER";
    private final String teardown = "TEARDOWN";
    private Socket socket = null;
    private InputStream inputStream = null;
    private BufferedReader reader = null;
    private Thread keepAliveThread = null;
    /**
     * Counts consecutive idle 100 ms polls in run and is reset after any read; onConnectionTimeout
     * fires when it reaches exactly 150, about 15 s of silence, and not again on later counts.
     */
    int checkCount = 0;
    private RtspListener listener = null;
    private PacketListener packetListener = null;

    public RtspTcpClient(RtspListener listener, PacketListener packetListener){
        this.listener = listener;
        this.packetListener = packetListener;
    }

    @Override
    public void run() {
        Thread.currentThread().setName("TCPClient");
        LogManager.onLogStop();
        running = true;
        state = StreamBuffer.getInstance();
        config = RtspClient.getInstance();

        try {
            InetAddress serverAddr;
            int serverPort;
            // The external host and port are used only if the external host differs from the
            // RtspClient destination, the internal host differs from the local address, and the
            // external port is not "0"; otherwise the internal pair is used. A non-numeric port
            // makes parseInt throw, which the outer catch handles by closing the socket.
            if (!listener.getExternalHost().equals(config.getDestination().trim())
                    && !listener.getInternalHost().equals(listener.getLocalAddress().trim())
                    && !listener.getExternalPort().equals("0")) {
                listener.getExternalHost().equals(listener.getLocalAddress());
                serverAddr = InetAddress.getByName(listener.getExternalHost());
                serverPort = Integer.parseInt(listener.getExternalPort());
            }
            else{
                serverAddr = InetAddress.getByName(listener.getInternalHost());
                serverPort = Integer.parseInt(listener.getInternalPort());
            }
            // A port of 0 reports a connect failure before any socket is opened.
            if ((serverAddr.equals("")) || (serverPort == 0)){
                listener.onConnectFailed();
                return;
            }

            // Clears the shared StreamBuffer flags so a new session does not inherit readiness
            // from an earlier one.
            useTcpSetup = true;
            state.videoReady = false;
            state.audioReady = false;
            state.count = 0;

            try {
                socket = new Socket();
                InetSocketAddress socketAddress = new InetSocketAddress(serverAddr, serverPort);
                // Connect waits up to 5 s and each read up to 15 s; connect errors are only
                // printed, and the isConnected check below turns them into onConnectFailed.
                socket.connect(socketAddress, 5000);
                socket.setSoTimeout(15000);
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if ((socket == null)||(!socket.isConnected())) {
                listener.onConnectFailed();
                return;
            }

            // stop sets this shared flag back to false.
            config.interleaved = socket.isConnected();
            // Only the first request is sent here; every later request is sent from parseResponse
            // as each expected header line arrives.
            sendRequest(optionsFirst);
            state.count = 83;
            checkCount = 0;
            LogManager.onLogStop();

            if (socket.isConnected()) {
                while (running) {
                    new StringBuilder("TCP_RUN = ").append(running);
                    LogManager.onLogStop();
                    // available() is checked before reading so the loop never blocks on the
                    // stream; the reader is kept in a field only so stop can close it.
                    inputStream = socket.getInputStream();
                    int socketCheck = inputStream.available();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    InputStream iob = inputStream;
                    byte[] byteBuffer = new byte[4096];

                    String receiveStatus = "packet";
                    LogManager.onLogStart();
                    if (socketCheck > 0) {
                        try {
                            // Before RTP-Info, up to 4096 bytes are read in one call and parsed as
                            // a response; parseResponse returns "packet" only when the chunk
                            // starts with '$', and any other result skips receiveData.
                            if (rtpInfoSeen == false) {
                                iob.read(byteBuffer, 0, 4096);
                                receiveStatus = parseResponse(byteBuffer);
                            }
                            if ("packet".equals(receiveStatus)) {
                                LogManager.onLogStop();
                                // receiveData loops until it times out or stops, so the outer loop
                                // only resumes after it returns.
                                receiveData(iob, byteBuffer);
                            }
                            checkCount = 0;
                            LogManager.onLogStop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Thread.sleep(100);
                            new StringBuilder("(socketCheck > 0  false) => checkCount == ").append(checkCount);
                            LogManager.onLogStop();
                            checkCount++;
                            // 150 polls of 100 ms each, about 15 s, with no bytes available.
                            if(checkCount == 150){
                                LogManager.onLogStart();
                                listener.onConnectionTimeout();
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception reaching here, for example a read on a stream closed by stop, ends the
            // session: the loop flag is cleared and the socket closed.
            running = false;
            try {
                if(socket != null && !socket.isClosed()) {
                    socket.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            LogManager.onLogStart();
            e.printStackTrace();
        }
    }

    /**
     * lastMethod is recorded before building so parseResponse checks the next reply against this
     * method. The request is written only while the socket is connected and is otherwise dropped.
     * The returned constant is never "packet", so when parseResponse passes it back to run,
     * receiveData is skipped for that chunk. The keep-alive thread also calls this method.
     */
    public final String sendRequest(String method) throws IOException {
        OutputStream os = null;
        lastMethod = method.trim();
        String request = buildRequest(lastMethod);
        if (socket != null && socket.isConnected()) {
            os = socket.getOutputStream();
            os.write(request.getBytes(), 0, request.getBytes().length);
            os.flush();
        }
        return "RtspMethodsType";
    }

    /**
     * Sends one interleaved frame to the camera, in one write call as sendRequest writes a request.
     */
    public final void sendData(int channel, byte[] payload) throws IOException {
        // Layout is 36 ('$'), channel, length high byte, length low byte, then the payload; a
        // 300-byte payload gives length bytes 1 and 44, since 300 = 1 * 256 + 44.
        byte[] frame = new byte[payload.length + 4];
        frame[0] = 36;
        frame[1] = (byte) channel;
        frame[2] = (byte) (payload.length >> 8);
        frame[3] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        // The socket is copied to a local so a concurrent stop that nulls the field cannot clear
        // it between the check and the write.
        Socket current = socket;
        if (current != null && current.isConnected()) {
            current.getOutputStream().write(frame);
        }
    }

    // Interleaved frames: '$' (36), channel byte, two length bytes, payload
    private void receiveData(InputStream iob, byte[] byteBuffer) {
        LogManager.onLogStart();
        // send TEARDOWN after the loop
        boolean status = true;
        boolean stopped = false;
        boolean timeoutException = false;
        // Counts consecutive empty polls of 100 ms; after more than 150, about 15 s, the loop ends
        // with status still true, so TEARDOWN and onConnectionTimeout follow.
        int timeoutCount = 1;
        int binaryReadByteCnt = 1;
        // read count
        int readByteCnt = 1;
        // readByteCnt is how many bytes the current step needs and readBuffer how many are already
        // in byteBuffer. The steps are one byte expecting '$', one channel byte once frameEnd is
        // true, two length bytes, then a payload of that length.
        int readBuffer = 0;
        boolean frameEnd = false;
        int channel = 0;

        for (;;) {
            // stopped is set by an interrupt, an IOException or a NullPointerException from the
            // listener; status then takes timeoutException, so TEARDOWN is only sent if a socket
            // timeout happened earlier.
            if(stopped){
                status = timeoutException;
                break;
            }
            try {
                if(timeoutCount > 150){
                    break;
                }
                // read returns -1 at end of stream, which would otherwise drive readBuffer below
                // zero.
                if(readBuffer < 0){
                    readBuffer = 0;
                }
                int socketCheck = iob.available();
                if(socketCheck > 0){
                    try {
                        // Reads at most the bytes still missing for the current step, so no byte
                        // of the following frame is consumed early.
                        socketCheck = iob.read(byteBuffer, readBuffer, readByteCnt - readBuffer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    readBuffer += socketCheck;
                    timeoutCount = 1;

                    if(readBuffer >= readByteCnt) {
                        // A byte other than '$' goes to handleUnavailable, which returns 1;
                        // readBuffer is then reset to 0, so scanning moves on to the next byte.
                        if(readByteCnt == 1 && !frameEnd){
                            if(byteBuffer[0] == 36) {
                                frameEnd = true;
                                readByteCnt = 1;
                            } else {
                                readBuffer = handleUnavailable(byteBuffer, iob, readBuffer);
                                readByteCnt = readBuffer;
                            }
                        } else if(readByteCnt == 1 && frameEnd){
                            // Only channels 0 (RTP) and 2 (control) are accepted; on any other
                            // channel the scan restarts at '$', so that frame's bytes are scanned
                            // one by one.
                            channel = byteBuffer[0];
                            if(channel == 0 || channel == 2){
                                readByteCnt = 2;
                            } else {
                                frameEnd = false;
                                readByteCnt = 1;
                            }
                        } else{
                            // A readByteCnt of 2 always means the length step, because payload
                            // lengths are only accepted above 12.
                            if(readByteCnt != 2) {
                                byte[] tmp = new byte[readByteCnt];
                                System.arraycopy(byteBuffer, 0, tmp, 0, readByteCnt);

                                // Adding 0x100 to the signed first byte equals 0x80 only for the
                                // byte 0x80, the RTP version-2 header byte with no padding,
                                // extension or CSRC; payloads starting with any other byte are
                                // dropped.
                                if ((tmp[0] + 0x100) == 0x80) {
                                    switch (channel) {
                                        case 0:
                                            try {
                                                if (packetListener != null) {
                                                    // The payload is copied into its own array because
                                                    // byteBuffer is overwritten by the next frame.
                                                    RtpPacket rp = new RtpPacket(tmp, tmp.length);
                                                    packetListener.onRtpPacket(rp);
                                                }
                                            } catch (NullPointerException e) {
                                                // stop receiving
                                                stopped = true;
                                            }
                                            break;
                                        case 2:
                                            try {
                                                if (packetListener != null) {
                                                    AudioPacket up = new AudioPacket(tmp, tmp.length);
                                                    packetListener.onControlPacket(up);
                                                }
                                            } catch (NullPointerException e) {
                                                // stop receiving
                                                stopped = true;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                frameEnd = false;
                                readByteCnt = 1;
                            } else {
                                // Builds a big-endian length from two signed bytes, adding 256
                                // when the low byte is negative; bytes 0x01 and 0xF4 give 1 * 256
                                // + 256 + (-12) = 500.
                                if (byteBuffer[1] < 0) {
                                    binaryReadByteCnt = (byteBuffer[0] * 0x100) + 0x100 + byteBuffer[1];
                                } else {
                                    binaryReadByteCnt = (byteBuffer[0] * 0x100) + byteBuffer[1];
                                }

                                // Lengths from 13 to 4091 fit in the 4096-byte buffer and are
                                // accepted. Otherwise the two bytes are checked for resync: '$'
                                // plus a valid channel keeps the length step, a '$' in the second
                                // byte moves to the channel step, and anything else restarts the
                                // scan for '$'.
                                if (binaryReadByteCnt > 12 && binaryReadByteCnt < 4092) {
                                    readByteCnt = binaryReadByteCnt;
                                } else {
                                    channel = byteBuffer[1];
                                    if(byteBuffer[0] == 36 && (channel == 0 || channel == 2)){
                                        // read the two length bytes again
                                    } else {
                                        if(byteBuffer[1] == 36){
                                            frameEnd = true;
                                            readByteCnt = 1;
                                        } else {
                                            frameEnd = false;
                                            readByteCnt = 1;
                                        }
                                    }
                                }
                            }
                        }
                        // Each completed step restarts filling byteBuffer from index 0.
                        readBuffer = 0;
                    }
                } else {
                    timeoutCount++;
                    Thread.sleep(100);
                }
            } catch (SocketTimeoutException e) {
                timeoutException = true;
                LogManager.onLogStop();
                new StringBuilder("##receiveData SocketTimeoutException ##").append(e.getMessage());
                LogManager.onLogStop();
                e.printStackTrace();
            } catch (InterruptedException e) {
                stopped = true;
                e.printStackTrace();
            } catch (IOException e) {
                stopped = true;
                new StringBuilder("IOException##receiveData IOException ##").append(e.getMessage());
                LogManager.onLogStop();
                e.printStackTrace();
            } catch (Exception e) {
                new StringBuilder("Exception##receiveData Exception ##").append(e.getMessage());
                LogManager.onLogStop();
                e.printStackTrace();
            } catch (Throwable e) {
                new StringBuilder("##receiveData interrupted ##").append(e.getMessage());
                LogManager.onLogStop();
                e.printStackTrace();
                break;
            }
        }
        // status is true when the loop ended through timeoutCount, through a Throwable, or through
        // a stop after an earlier socket timeout.
        if(status){
            try {
                LogManager.onLogStart();
                sendRequest(teardown);
            } catch (IOException e) {
                e.printStackTrace();
            }
            LogManager.onLogStop();
            listener.onConnectionTimeout();
        }
        LogManager.onLogStart();
        clearReferences();
    }

    private void clearReferences(){
        listener = null;
        packetListener = null;
    }

    /**
     * Only a leading byte of 53 is examined further; up to six more bytes are read starting at
     * readBuffer, which is 1 here, so they land at indexes 1 to 6 for the check below. The return
     * value is always 1, so the caller resumes one-byte scanning.
     */
    private int handleUnavailable(byte[] byteBuffer, InputStream iob, int readBuffer) {
        if (byteBuffer[0] == 53) {
            try {
                iob.read(byteBuffer, readBuffer, 6);
                // status line starting with "503 Ser"
                if(byteBuffer[1] == 48 && byteBuffer[2] == 51 && byteBuffer[3] == 32 && byteBuffer[4] == 83 && byteBuffer[5] == 101 && byteBuffer[6] == 114 ) {
                    listener.onServiceUnavailable();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        readBuffer = 1;
        return readBuffer;
    }

    /**
     * The chunk is read line by line and each line is appended to response with CRLF. The first
     * line that matches the expected header for lastMethod hands the text so far to sendReply and
     * sends the next request; the returned constant then goes back to run. A 503 status or an
     * unmatched chunk gives "".
     */
    private String parseResponse(byte[] byteBuffer) {
        LogManager.onLogStop();
        String response = "";
        DataInputStream dis = new DataInputStream(new BufferedInputStream(new ByteArrayInputStream(byteBuffer)));
        try {
            int firstCheck = dis.read();
            if(firstCheck == 36){
                LogManager.onLogStop();
                return "packet";
            }
            String line;
            while ((line = dis.readLine()) != null) {
                response += line + "\r\n";
                if (line.indexOf("503 Service Unavailable") != -1) {
                    LogManager.onLogStop();
                    listener.onServiceUnavailable();
                    return "";
                }

                if (lastMethod.equals(optionsFirst) && line.startsWith("WWW-Authenticate:")) {
                    LogManager.onLogStop();
                    sendReply(response);
                    state.count = 164;
                    return sendRequest(optionsSecond);
                }
                if (lastMethod.equals(optionsSecond) && line.startsWith("Public:")) {
                    LogManager.onLogStop();
                    sendReply(response);
                    state.count = 247;
                    return sendRequest(describe);
                }
                if (lastMethod.equals(describe) && line.startsWith("a=rtpmap:0 ")) {
                    LogManager.onLogStop();
                    sendReply(response);
                    state.count = 330;
                    // The body length is cut from 16 characters after "Content-Length" to 2
                    // characters before "x-Accept", which skips ": " and the CRLF that rejoins the
                    // lines. For "Content-Length: 512\r\nx-Accept" this gives 512, below 580, so
                    // SETUP_B is skipped. If either header is absent, substring throws and the
                    // catch below returns "".
                    if (Integer.parseInt(response.substring(response.indexOf("Content-Length") + 16, response.indexOf("x-Accept") - 2)) < 580) {
                        useTcpSetup = false;
                    }
                    return sendRequest(setupFirst);

                }
                if (lastMethod.equals(setupFirst) && line.startsWith(("Transport:"))) {
                    LogManager.onLogStop();
                    sendReply(response);
                    state.count = 413;
                    if(!useTcpSetup){
                        return sendRequest(play);
                    }
                    return sendRequest(setupSecond);
                }
                if (lastMethod.equals(setupSecond) && line.startsWith(("Transport:"))) {
                    LogManager.onLogStop();
                    sendReply(response);
                    state.count = 420;

                    return sendRequest(play);
                }
                if (lastMethod.equals(play) && line.startsWith("RTP-Info:")) {
                    LogManager.onLogStop();
                    sendReply(response);
                    // After this, run stops parsing responses, so replies to GET_PARAMETER and to
                    // later keep-alives pass only through receiveData's byte scan.
                    rtpInfoSeen = true;
                    setKeepAlive(true);
                    return sendRequest(getParameter);
                }
                if (lastMethod.equals(teardown) && line.startsWith("Cache-Control:")) {
                    LogManager.onLogStop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                dis.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    /**
     * With true, starts a thread that sends GET_PARAMETER every 30 s while running holds. With
     * false, interrupts that thread; the interrupt breaks its sleep and clears running.
     */
    private void setKeepAlive(boolean on) {
        if (on) {
            keepAliveThread = new Thread(new Runnable() {
                @Override
                public final void run() {
                    while (running) {
                        try {
                            Thread.sleep(30000);
                            try {
                                sendRequest(getParameter);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (InterruptedException ex) {
                            running = false;
                        }
                    }
                }
            });
            keepAliveThread.start();
        } else if (keepAliveThread != null) {
            LogManager.onLogStop();
            keepAliveThread.interrupt();
            keepAliveThread = null;
        }
    }

    /**
     * Prefixes "R" and appends a CRLF, then gives the whole response text to the shared
     * RtspClient; the returned "" is ignored by callers.
     */
    private String sendReply(String reply) {
        reply = "R" + reply + "\r\n";
        config.parseResponse(reply);
        return "";
    }

    /**
     * prepareRequest sets requestCount, then each line from getRequestLine is joined with CRLF and
     * the last is followed by an empty line to end the header block; with 3 lines the result is
     * "l0\r\nl1\r\nl2\r\n\r\n", and with a count of 0 it is "".
     */
    private String buildRequest(String method) {
        int i = 0;
        String request = "";
        config.prepareRequest(method);
        for (int cc = config.requestCount; i < cc; i++) {
            String requestLine = RtspClient.getRequestLine(i, method);
            if (i == cc - 1) {
                request += requestLine + "\r\n\r\n";
                break;
            } else {
                request += requestLine + "\r\n";
            }
        }
        return request;
    }

    /**
     * running is cleared first so both loops exit, then the keep-alive thread is interrupted and
     * the listeners dropped. Closing the socket makes a pending read in run throw, which its outer
     * catch handles. rtpInfoSeen is reset last so a later run begins by parsing responses again.
     */
    public final void stop() {
        running = false;
        setKeepAlive(false);

        try {
            clearReferences();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(socket != null && !socket.isClosed()) {
                socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            socket = null;
        }

        try {
            if(inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            inputStream = null;
        }

        try {
            if(reader != null) {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            reader = null;
        }
        
        try {
            config.interleaved = false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            rtpInfoSeen = false;
        }
    }
}
