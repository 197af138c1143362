/*
 * Builds RTSP request messages as lists of text lines and parses the server's replies for one
 * shared client object. A caller passes a method key to prepareRequest, which fills the matching
 * line list through a build method and records its size in requestCount; getRequestLine then reads
 * those lines back one at a time from the shared instance. Replies go to parseResponse, which
 * checks the status code, uses the CSeq number to tell which request is being answered, and stores
 * the recognised headers in a table through parseHeaders. It then hands the values to
 * parseAuthChallenge, parseTransport or parseSdp. Values parsed from one reply feed later
 * requests: the authenticated OPTIONS needs the realm and nonce from the CSeq 0 reply, and the
 * audio SETUP, PLAY, GET_PARAMETER and TEARDOWN send the session id taken from a SETUP reply.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The constructor is package-private, and getInstance, prepareRequest and getRequestLine all work
 * on the static instance, so callers are expected to share that one object.
 */
public final class RtspClient {
    private static RtspClient instance = null;
    public static String lastError = "";
    /** Path segment of the stream URL: "profile<N>", or "profile_xmpp_relay" for the relay. */
    public static String profileName = null;
    /**
     * Hashed together with userName and realm to form the first part of the digest answer.
     */
    public String password;
    private String requestLine;
    /**
     * Selects serverAddress instead of localAddress as the destination sent in the UDP SETUP
     * transports.
     */
    public boolean useServerAddress = false;
    /**
     * When true, both SETUP requests ask for RTP over the RTSP TCP connection (channels 0-1 and
     * 2-3) instead of client UDP ports.
     */
    public boolean interleaved = false;
    /**
     * Each list holds the lines of the most recently built request for one method and is cleared
     * and refilled on every build; getRequestLine reads from them by index.
     */
    public ArrayList<String> optionsLines = new ArrayList();
    public ArrayList<String> optionsDigestLines = new ArrayList();
    public ArrayList<String> describeLines = new ArrayList();
    public ArrayList<String> setupVideoLines = new ArrayList();
    public ArrayList<String> setupAudioLines = new ArrayList();
    public ArrayList<String> playLines = new ArrayList();
    public ArrayList<String> getParameterLines = new ArrayList();
    public ArrayList<String> teardownLines = new ArrayList();
    /**
     * These keys name the same strings that prepareRequest and getRequestLine compare against to
     * pick a builder or a list.
     */
    private final String methodOptionsA = "OPTIONS_A";
    private final String methodOptionsB = "OPTIONS_B";
    private final String methodDescribe = "DESCRIBE";
    private final String methodSetupA = "SETUP_A";
    private final String methodSetupB = "SETUP_B";
    private final String methodPlay = "PLAY";
    private final String methodGetParameter = "GET_PARAMETER";
    private final String methodTeardown = "TEARDOWN";
    /**
     * Number of lines in the request built by the last prepareRequest call, i.e. how many times
     * getRequestLine can be called for that key.
     */
    public int requestCount = 0;
    /**
     * Lines of the latest reply after its status and CSeq lines; filled by parseResponse and read
     * by parseHeaders.
     */
    private ArrayList<String> responseLines = new ArrayList();
    private final String statusContinue = "100";
    private final String statusOk = "200";
    private final String statusUnauthorized = "401";
    private final String statusUnavailable = "503";
    public boolean ready = false;
    public boolean active = false;
    /**
     * Reply headers keyed by the field values below; nothing in this class clears it, so a value
     * from an earlier reply stays until the same key is written again.
     */
    private final Hashtable<String, String> headers = new Hashtable<>();
    /**
     * The non-final header fields start as table keys but are overwritten by the builders with
     * whole header lines (for example "CSeq: 3"); parseHeaders and parseResponse both use the
     * field's current value as the key, so storing and reading stay matched within one reply.
     */
    private String acceptHeader = "Accept";
    private String authorizationHeader = "Authorization";
    private final String cacheControlHeader = "Cache_Control";
    private final String contentBaseHeader = "Content_Base";
    private final String contentLengthHeader = "Content_Length_Methods";
    private final String contentTypeHeader = "Content_Type";
    private String cseqHeader = "CSeq";
    private final String dateHeader = "Date";
    private final String expiresHeader = "Expires";
    private final String publicHeader = "Public";
    private String rangeHeader = "Range_TYPE";
    private final String rtpInfoHeader = "RTP_Info";
    private String sessionHeader = "Session";
    private String transportHeader = "Transport";
    private String userAgentHeader = "User_Agent";
    private final String wwwAuthenticateHeader = "WWW_Authenticate";
    private final String xAcceptRetransmitHeader = "x_Accept_Retransmit";
    private final String xAcceptDynamicRateHeader = "x_Accept_Dynamic_Rate";
    /**
     * Realm and nonce come from the CSeq 0 challenge with their quotes removed and are used in the
     * digest and the Authorization header.
     */
    public String realm = "";
    public String nonce = "";
    /**
     * Values after "=" in the fifth and sixth parts of a UDP Transport reply header.
     */
    public String rtpInfoFirst = "";
    public String rtpInfoSecond = "";
    /**
     * Server ports from the SETUP replies: the video pair from CSeq 3, the audio pair from CSeq 4.
     */
    public int videoRtpPort = 0;
    public int videoRtcpPort = 0;
    public int audioRtpPort = 0;
    public int audioRtcpPort = 0;
    public String localAddress = "";
    /**
     * Base client port: video uses it and the next port, audio the two after that.
     */
    public int clientPort = 0;
    public String serverAddress = "";
    public int retries = 0;
    public String serverName = "";
    public int port = 0;
    public String userName = "";
    public String url = "";
    /**
     * Session id from the latest SETUP reply, without any ";" parameters; sent by the audio SETUP,
     * PLAY, GET_PARAMETER and TEARDOWN requests.
     */
    private String sessionId = "";
    private String userAgent = "SmartCam/1.0";
    /**
     * Filled from the reply to the CSeq 2 request.
     */
    public String supportedMethods = "";
    public boolean enabled = true;
    /**
     * Must be set before a DESCRIBE reply is parsed, because parseSdp reads its old size and rate
     * as fallbacks and writes the new values into it.
     */
    public StreamConfig streamInfo = null;

    RtspClient() {
    }

    // Returns the shared instance, creating it on first use
    public static synchronized RtspClient getInstance() {
        if (instance == null) {
            instance = new RtspClient();
        }
        return instance;
    }

    // Returns every line after the first one
    private static String extractBody(String response) {
        // Splitting on "\n" leaves the "\r" on each line, so CRLF endings survive the join; for
        // example "A\r\nB\r\nC" becomes "B\r\nC\n\n", and a one-line input gives "".
        String body = "";
        String[] tokens = response.split("\n");
        for (int i = 1; i < tokens.length; i++) {
            if (i == tokens.length - 1) {
                body = body + tokens[i] + "\n\n";
            } else {
                body = body + tokens[i] + "\n";
            }
        }
        return body;
    }

    // Parses a server reply; the request it answers is taken from the number on its CSeq line
    public final int parseResponse(String response) {
        // The status code is the second space-separated word of the first line, e.g. "RTSP/1.0 401
        // Unauthorized" gives "401".
        String[] statusTokens = response.split("\r\n")[0].split(" ");
        String toParse = extractBody(response);
        String statusCodeFromServer = statusTokens[1].trim();
        // Return codes: -503 for 503, -1 for any other status that is not 200 or 401, -4 for a 401
        // to requests 2-6, -3 when the CSeq 0 reply asks for no credentials, otherwise the result
        // of the helper for that CSeq.
        if (statusCodeFromServer.trim().equals("503")) {
            return -503;
        }
        if (!"401".equals(statusCodeFromServer) && !"200".equals(statusCodeFromServer)) {
            System.err.println("ERROR MODE" + toParse);
            return -1;
        }
        String responseLine = "";
        // The line right after the status line is taken as the CSeq header, so "CSeq: 3" yields
        // tokens[1] = "3"; a server that puts another header first would be parsed under the wrong
        // number.
        String response3 = toParse.split("\r\n")[0];
        String[] tokens = response3.split(" ");
        // The second extractBody also drops the CSeq line; the tokenizer treats "\r" and "\n" as
        // separators and skips empty tokens, so blank lines, including the one before an SDP body,
        // are not stored.
        String toParse2 = new String(extractBody(toParse));
        StringTokenizer lines = new StringTokenizer(toParse2, "\r\n");
        this.responseLines.clear();
        // After the loop responseLine holds the last line of the reply, which the CSeq 0 check
        // below inspects.
        for (int i = 0; lines.hasMoreElements(); i++) {
            responseLine = lines.nextToken();
            this.responseLines.add(i, responseLine);
        }
        // Integer.valueOf throws NumberFormatException if the CSeq value is not a plain integer.
        int cseq = Integer.valueOf(tokens[1]).intValue();
        if ((cseq == 2 || cseq == 3 || cseq == 4 || cseq == 5 || cseq == 6) && "401".equals(statusCodeFromServer)) {
            return -4;
        }
        // For the first OPTIONS, a reply whose last line is the Public header is treated like one
        // without a challenge and returns -3.
        if (cseq == 0) {
            String[] tokens2 = responseLine.split(":");
            if (tokens2[0].trim().equals(this.publicHeader)) {
                return -3;
            }
        }
        parseHeaders(cseq);
        switch (cseq) {
            default:
                return -1;
            case 0:
                // A challenge present gives 0 with realm and nonce stored, or -1 if they cannot be
                // read.
                String authChallenge = this.headers.get(this.wwwAuthenticateHeader);
                return authChallenge == null ? -3 : parseAuthChallenge(cseq, authChallenge);
            case 1:
                String _public = this.headers.get("Public");
                return parseAuthChallenge(cseq, _public);
            case 2:
                // The key used here is the one parseHeaders files the Content-Length value under,
                // so that value is what lands in supportedMethods.
                String contentLengthMethods = this.headers.get("Content_Length_Methods");
                this.supportedMethods = contentLengthMethods;
                return cseq;
            case 3:
                // Both SETUP replies go through parseTransport, which uses the CSeq to decide
                // whether the ports are for video (3) or audio (4).
                String session = this.headers.get(this.sessionHeader);
                String transport = this.headers.get(this.transportHeader);
                return parseTransport(cseq, session, transport);
            case 4:
                String session2 = this.headers.get(this.sessionHeader);
                String transport2 = this.headers.get(this.transportHeader);
                return parseTransport(cseq, session2, transport2);
            case 5:
                return cseq;
            case 6:
                return cseq;
            case 7:
                String cacheControl8 = this.headers.get(this.cacheControlHeader);
                return parseAuthChallenge(cseq, cacheControl8);
        }
    }

    /**
     * For a DESCRIBE reply (2), the lines from the first one starting with "v" onward are the SDP
     * body and go to parseSdp, and header parsing stops there; for other replies every line is
     * treated as a "Name: value" header.
     */
    private void parseHeaders(int methodType) {
        if (methodType == 2) {
            String autdioInfo = "";
            int isAudioInfo = 0;
            for (int j = 0; j < this.responseLines.size(); j++) {
                String inputString = this.responseLines.get(j);
                // Once a "v" line is seen, the flag stays set, so every later line is also
                // collected.
                if ("v".equals(inputString.substring(0, 1))) {
                    isAudioInfo = 1;
                }
                if (isAudioInfo != 0) {
                    autdioInfo = autdioInfo + inputString + "\r\n";
                }
            }
            parseSdp(autdioInfo);
        }
        for (int index = 0; index < this.responseLines.size(); index++) {
            String sResponse = this.responseLines.get(index).trim();
            if (methodType == 2 && "v".equals(sResponse.substring(0, 1))) {
                return;
            }
            // The first space-separated word minus its last character is the name, and the value
            // starts one character after that word: "Session: 1234;timeout=60" gives name
            // "Session" and value "1234;timeout=60"; a line with no text after the name makes
            // substring throw.
            StringTokenizer st = new StringTokenizer(new String(sResponse), " ");
            String aHeader = st.nextToken();
            String sHeader = aHeader.trim();
            int headerLength = sHeader.length();
            String sHeader2 = sHeader.substring(0, headerLength - 1);
            String sHeader3 = sHeader2.trim();
            String sResponse2 = sResponse.substring(headerLength + 1, sResponse.length());
            String sResponse3 = sResponse2.trim();
            // Names are matched exactly, including case, and stored under keys with "_" in place
            // of "-"; names not listed here are dropped.
            if ("Accept".equals(sHeader3)) {
                this.headers.put(this.acceptHeader, sResponse3);
            } else if ("Authorization".equals(sHeader3)) {
                this.headers.put(this.authorizationHeader, sResponse3);
            } else if ("Cache-Control".equals(sHeader3)) {
                this.headers.put(this.cacheControlHeader, sResponse3);
            } else if ("Content-Base".equals(sHeader3)) {
                this.headers.put(this.contentBaseHeader, sResponse3);
            } else if ("Content-Length".equals(sHeader3)) {
                this.headers.put(this.contentLengthHeader, sResponse3);
            } else if ("Content-Type".equals(sHeader3)) {
                this.headers.put(this.contentTypeHeader, sResponse3);
            } else if ("CSeq".equals(sHeader3)) {
                this.headers.put(this.cseqHeader, sResponse3);
            } else if ("Date".equals(sHeader3)) {
                this.headers.put("Date", sResponse3);
            } else if ("Expires".equals(sHeader3)) {
                this.headers.put("Expires", sResponse3);
            } else if ("Public".equals(sHeader3)) {
                this.headers.put("Public", sResponse3);
            } else if ("Range".equals(sHeader3)) {
                this.headers.put(this.rangeHeader, sResponse3);
            } else if ("RTP-Info".equals(sHeader3)) {
                this.headers.put("RTP_Info", sResponse3);
            } else if ("Session".equals(sHeader3)) {
                this.headers.put(this.sessionHeader, sResponse3);
            } else if ("Transport".equals(sHeader3)) {
                this.headers.put(this.transportHeader, sResponse3);
            } else if ("User-Agent".equals(sHeader3)) {
                this.headers.put(this.userAgentHeader, sResponse3);
            } else if ("WWW-Authenticate".equals(sHeader3)) {
                this.headers.put("WWW_Authenticate", sResponse3);
            } else if ("x-Accept-Retransmit".equals(sHeader3)) {
                this.headers.put("x_Accept_Retransmit", sResponse3);
            } else if ("x-Accept-Dynamic-Rate".equals(sHeader3)) {
                this.headers.put("x_Accept_Dynamic_Rate", sResponse3);
            }
        }
    }

    // Reads codecs, frame size and frame rate from the SDP; stops at the payload type 0 mapping
    private void parseSdp(String autdioInfo) {
        // Width, height and frame rate keep the values already in streamInfo when the SDP lacks
        // them; codecs and rates are always overwritten and become "" or 0 if absent.
        String audioCodec = "";
        String[] sResponses = autdioInfo.split("\r\n");
        int audioSampleRate = 0;
        String heightStr = "";
        String framerateStr = "";
        String videoCodec = "";
        String widthStr = "";
        int videoClockRate = 0;
        boolean audioSection = false;
        for (int index = 0; index < sResponses.length; index++) {
            // Each "m=" line starts a new media section, and rtpmap lines that follow are assigned
            // to audio only while that section is "m=audio".
            if ("m".equals(sResponses[index].substring(0, 1))) {
                audioSection = sResponses[index].startsWith("m=audio");
            }
            if ("a".equals(sResponses[index].substring(0, 1))) {
                // For "a=rtpmap:96 H264/90000" the payload type is "96", the codec "H264" and the
                // clock rate 90000; a third "/" field such as a channel count is ignored.
                if (sResponses[index].indexOf("rtpmap") > 0) {
                    String[] tokens = sResponses[index].split(" ");
                    String trackID = tokens[0].split(":")[1];
                    String[] delims = tokens[1].split("/");
                    // A payload type of 0 is always stored as audio and ends the whole scan, so
                    // lines after it, including framesize or framerate, are not read.
                    if (trackID.equals("0")) {
                        audioCodec = delims[0];
                        audioSampleRate = Integer.valueOf(delims[1]).intValue();
                        break;
                    }
                    if (audioSection) {
                        audioCodec = delims[0];
                        audioSampleRate = Integer.valueOf(delims[1]).intValue();
                    } else {
                        videoCodec = delims[0];
                        videoClockRate = Integer.valueOf(delims[1]).intValue();
                    }
                } else if (sResponses[index].indexOf("framesize") > 0) {
                    // "a=framesize:96 640-480" gives width "640" and height "480"; the value must
                    // contain "-" or valueTokens[1] throws.
                    String[] tokens2 = sResponses[index].split(" ");
                    String[] valueTokens = tokens2[1].split("-");
                    widthStr = valueTokens[0];
                    heightStr = valueTokens[1];
                    String sizeLog = "sToken = " + sResponses[index] + ", width = " + widthStr + ", height =" + heightStr;
                    LogManager.flushLog();
                    String profileLog = "RTSP_PROFILE = " + this.url;
                    LogManager.flushLog();
                } else if (sResponses[index].indexOf("framerate") > 0) {
                    String framerateLineLog = "jdoe framerate ==> " + sResponses[index];
                    LogManager.onLogStart();
                    // "a=framerate:25.0" gives "25.0", and the fractional part is cut at the dot
                    // to leave "25"; "a=framerate:30" gives "30".
                    String[] tokens3 = sResponses[index].split(":");
                    String[] framerateTokens = tokens3[1].trim().split("\\.");
                    if (framerateTokens.length > 0) {
                        framerateStr = framerateTokens[0];
                    } else {
                        framerateStr = tokens3[1];
                    }
                    String framerateLog = "jdoe framerate value ==> " + framerateStr;
                    LogManager.onLogStart();
                }
            }
        }
        // Integer.valueOf throws if the SDP value is not an integer, e.g. a frame size written
        // with another separator.
        int width = widthStr.isEmpty() ? this.streamInfo.width : Integer.valueOf(widthStr).intValue();
        int height = heightStr.isEmpty() ? this.streamInfo.height : Integer.valueOf(heightStr).intValue();
        int frameRate = framerateStr.isEmpty() ? this.streamInfo.frameRate : Integer.valueOf(framerateStr).intValue();
        this.streamInfo.codecName = videoCodec;
        this.streamInfo.audioCodec = audioCodec;
        this.streamInfo.width = width;
        this.streamInfo.height = height;
        this.streamInfo.frameRate = frameRate;
        this.streamInfo.videoClockRate = videoClockRate;
        this.streamInfo.audioSampleRate = audioSampleRate;
    }

    // Takes realm and nonce (quotes removed) from the first two parts of the challenge
    private int parseAuthChallenge(int cseq, String challenge) {
        // For 'Digest realm="cam", nonce="abc"' the comma split gives 'Digest realm="cam"' and '
        // nonce="abc"', the "=" splits give '"cam"' and '"abc"', and the quotes are cut off to
        // leave realm "cam" and nonce "abc".
        switch (cseq) {
            case 0:
                String[] temp = new String[3];
                String[] firstToks = new String[2];
                String[] realmToks = new String[2];
                String[] nonceToks = new String[2];
                StringTokenizer tokenizer = new StringTokenizer(new String(challenge), ",");
                int count = 0;
                // Only the first two comma-separated parts are read, so the realm must come before
                // the nonce and any later parameters are ignored.
                while (tokenizer.hasMoreElements() && count < firstToks.length) {
                    temp[0] = tokenizer.nextToken();
                    firstToks[count] = temp[0];
                    count++;
                }
                if (firstToks[0] == null || firstToks[1] == null) {
                    return -1;
                }
                StringTokenizer realmTok = new StringTokenizer(new String(firstToks[0]), "=");
                int realmCount = 0;
                while (realmTok.hasMoreElements() && realmCount < realmToks.length) {
                    temp[1] = realmTok.nextToken();
                    realmToks[realmCount] = temp[1];
                    realmCount++;
                }
                StringTokenizer nonceTok = new StringTokenizer(new String(firstToks[1]), "=");
                int nonceCount = 0;
                while (nonceTok.hasMoreElements() && nonceCount < nonceToks.length) {
                    temp[2] = nonceTok.nextToken();
                    nonceToks[nonceCount] = temp[2];
                    nonceCount++;
                }
                // The tokenizer also cuts at any "=" inside the nonce, so the value is taken again
                // as everything after the first "="; for ' nonce="ab=="' this gives '"ab=="'
                // instead of '"ab'.
                if (nonceCount == 2) {
                    nonceToks[1] = firstToks[1].substring(firstToks[1].indexOf('=') + 1);
                }
                // Each value must be at least two characters so the first and last characters,
                // taken as quotes, can be removed.
                if (realmToks[1] == null || nonceToks[1] == null || realmToks[1].length() < 2 || nonceToks[1].length() < 2) {
                    return -1;
                }
                int length = realmToks[1].length();
                int length2 = nonceToks[1].length();
                this.realm = realmToks[1].substring(1, length - 1);
                this.nonce = nonceToks[1].substring(1, length2 - 1);
                return cseq;
            // Replies to the authenticated OPTIONS and TEARDOWN only return their CSeq; the
            // challenge string is not read.
            case 1:
                return cseq;
            default:
                return cseq;
        }
    }

    // Stores the session id and the server ports announced in the Transport header
    private int parseTransport(int cseq, String session, String transport) {
        // The session value before any ";" is kept, so "1234;timeout=60" stores "1234"; session
        // and transport must be non-null here.
        String[] sessionToks = session.split(";");
        this.sessionId = sessionToks[0];
        String[] temp = new String[4];
        String[] firstToks = new String[6];
        String[] portToks = new String[2];
        String[] ssrcToks = new String[2];
        String[] rtpInfoToks = new String[2];
        // At most six ";" parts are read, and they are used by position: the fourth holds the port
        // pair, the fifth and sixth give rtpInfoFirst and rtpInfoSecond.
        StringTokenizer tokenizer = new StringTokenizer(new String(transport), ";");
        int count = 0;
        while (tokenizer.hasMoreElements() && count < firstToks.length) {
            temp[0] = tokenizer.nextToken();
            firstToks[count] = temp[0];
            count++;
        }
        if (firstToks[0] == null) {
            return -1;
        }
        // For "RTP/AVP/TCP" the session id is kept but no ports are read, since interleaved data
        // needs none.
        String[] mode = firstToks[0].split("/");
        if (mode.length > 2 && mode[2].trim().equals("TCP")) {
            return cseq;
        }
        if (firstToks[3] == null) {
            return -1;
        }
        // The fourth part such as "server_port=6970-6971" is split at "=" and then at "-", leaving
        // portToks = {"6970", "6971"}.
        StringTokenizer portTok = new StringTokenizer(new String(firstToks[3]), "=");
        int portCount = 0;
        while (portTok.hasMoreElements() && portCount < portToks.length) {
            temp[1] = portTok.nextToken();
            portToks[portCount] = temp[1];
            portCount++;
        }
        if (portToks[1] == null) {
            return -1;
        }
        StringTokenizer portRangeTok = new StringTokenizer(new String(portToks[1]), "-");
        int rangeCount = 0;
        while (portRangeTok.hasMoreElements() && rangeCount < portToks.length) {
            temp[1] = portRangeTok.nextToken();
            portToks[rangeCount] = temp[1];
            rangeCount++;
        }
        if (firstToks[4] == null || firstToks[5] == null) {
            return -1;
        }
        StringTokenizer ssrcTok = new StringTokenizer(new String(firstToks[4]), "=");
        int ssrcCount = 0;
        while (ssrcTok.hasMoreElements() && ssrcCount < ssrcToks.length) {
            temp[2] = ssrcTok.nextToken();
            ssrcToks[ssrcCount] = temp[2];
            ssrcCount++;
        }
        StringTokenizer rtpInfoTok = new StringTokenizer(new String(firstToks[5]), "=");
        int rtpInfoCount = 0;
        while (rtpInfoTok.hasMoreElements() && rtpInfoCount < rtpInfoToks.length) {
            temp[3] = rtpInfoTok.nextToken();
            rtpInfoToks[rtpInfoCount] = temp[3];
            rtpInfoCount++;
        }
        // Ports are stored before the checks below, so a reply missing the last values still
        // updates them even though it returns -1.
        switch (cseq) {
            case 3:
                this.videoRtpPort = Integer.parseInt(portToks[0]);
                this.videoRtcpPort = Integer.parseInt(portToks[1]);
                break;
            case 4:
                this.audioRtpPort = Integer.parseInt(portToks[0]);
                this.audioRtcpPort = Integer.parseInt(portToks[1]);
                break;
        }
        // Both values after "=" must be present for the reply to count as successful.
        if (rtpInfoToks[1] == null || "".trim().equals(rtpInfoToks[1]) || ssrcToks[1] == null) {
            return -1;
        }
        int ssrcLength = ssrcToks[1].length();
        int rtpInfoLength = rtpInfoToks[1].length();
        this.rtpInfoFirst = ssrcToks[1].substring(0, ssrcLength);
        this.rtpInfoSecond = rtpInfoToks[1].substring(0, rtpInfoLength);
        // Every successful path returns the CSeq it was given.
        switch (cseq) {
            case 4:
            case 5:
                return cseq;
            default:
                return cseq;
        }
    }

    // Digest authentication response for the OPTIONS request
    private String computeDigestResponse() {
        // Digest without qop: the answer is MD5(HA1:nonce:HA2), where HA1 =
        // MD5(userName:realm:password) and HA2 = MD5("OPTIONS":url), each written as 32 lowercase
        // hex digits; strings are converted with the platform's default charset.
        StringBuffer sbResponse = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(this.userName.getBytes());
            digest.update(":".getBytes());
            digest.update(this.realm.getBytes());
            digest.update(":".getBytes());
            digest.update(this.password.getBytes());
            byte[] a1 = digest.digest();
            StringBuffer sbA1 = new StringBuffer();
            // Formatting a Byte with %02x prints negative bytes as their unsigned value, so a byte
            // of -1 becomes "ff" and every byte gives exactly two digits.
            for (int i = 0; i < a1.length; i++) {
                String s = String.format("%02x", Byte.valueOf(a1[i])).toLowerCase();
                sbA1.append(s);
            }
            MessageDigest digest2 = MessageDigest.getInstance("MD5");
            digest2.update("OPTIONS".getBytes());
            digest2.update(":".getBytes());
            digest2.update(this.url.getBytes());
            byte[] a2 = digest2.digest();
            StringBuffer sbA2 = new StringBuffer();
            for (int i = 0; i < a2.length; i++) {
                String s = String.format("%02x", Byte.valueOf(a2[i])).toLowerCase();
                sbA2.append(s);
            }
            MessageDigest digest3 = MessageDigest.getInstance("MD5");
            digest3.update(sbA1.toString().getBytes());
            digest3.update(":".getBytes());
            digest3.update(this.nonce.getBytes());
            digest3.update(":".getBytes());
            digest3.update(sbA2.toString().getBytes());
            byte[] response = digest3.digest();
            sbResponse = new StringBuffer();
            for (int i = 0; i < response.length; i++) {
                String s = String.format("%02x", Byte.valueOf(response[i])).toLowerCase();
                sbResponse.append(s);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sbResponse.toString();
    }

    public final ArrayList<String> buildGetParameterRequest() {
        // CSeq 6 matches the case that parseResponse uses for this reply, and the session id sent
        // is the one from the latest SETUP.
        this.requestLine = "GET_PARAMETER " + this.url + " RTSP/1.0";
        this.cseqHeader = "CSeq: 6";
        this.userAgentHeader = "User-Agent: " + this.userAgent;
        this.sessionHeader = "Session: " + this.sessionId;
        this.getParameterLines.clear();
        this.getParameterLines.add(0, this.requestLine);
        this.getParameterLines.add(1, this.cseqHeader);
        this.getParameterLines.add(2, this.userAgentHeader);
        this.getParameterLines.add(3, this.sessionHeader);
        return this.getParameterLines;
    }

    public final ArrayList<String> buildTeardownRequest() {
        // CSeq 7 makes parseResponse send the reply through parseAuthChallenge, which just returns
        // 7.
        this.requestLine = "TEARDOWN " + this.url + " RTSP/1.0";
        this.cseqHeader = "CSeq: 7";
        this.userAgentHeader = "User-Agent: " + this.userAgent;
        this.sessionHeader = "Session: " + this.sessionId;
        this.teardownLines.clear();
        this.teardownLines.add(0, this.requestLine);
        this.teardownLines.add(1, this.cseqHeader);
        this.teardownLines.add(2, this.userAgentHeader);
        this.teardownLines.add(3, this.sessionHeader);
        return this.teardownLines;
    }

    // OPTIONS without credentials
    private int buildOptionsRequest() {
        // CSeq 0 marks the first request; its reply either carries the challenge that fills realm
        // and nonce or leads parseResponse to return -3.
        this.requestLine = "OPTIONS " + this.url + " RTSP/1.0";
        this.cseqHeader = "CSeq: 0";
        this.userAgentHeader = "User_Agent: " + this.userAgent;
        this.optionsLines.clear();
        this.optionsLines.add(0, this.requestLine);
        this.optionsLines.add(1, this.cseqHeader);
        this.optionsLines.add(2, this.userAgentHeader);
        return this.optionsLines.size();
    }

    // OPTIONS with digest credentials
    private int buildAuthOptionsRequest() {
        // Needs realm and nonce from the CSeq 0 reply and userName and password set beforehand,
        // because all of them go into the digest and the header.
        this.requestLine = "OPTIONS " + this.url + " RTSP/1.0";
        this.cseqHeader = "CSeq: 1";
        this.authorizationHeader = "Authorization: Digest username=\"" + this.userName + "\", realm=\"" + this.realm + "\", nonce=\"" + this.nonce + "\", uri=\"" + this.url + "\", response=\"" + computeDigestResponse();
        this.userAgentHeader = "User-Agent: " + this.userAgent;
        this.optionsDigestLines.clear();
        this.optionsDigestLines.add(0, this.requestLine);
        this.optionsDigestLines.add(1, this.cseqHeader);
        this.optionsDigestLines.add(2, this.authorizationHeader);
        this.optionsDigestLines.add(3, this.userAgentHeader);
        return this.optionsDigestLines.size();
    }

    private int buildDescribeRequest() {
        // The reply to this CSeq 2 request is parsed as headers followed by SDP, which fills
        // streamInfo.
        this.requestLine = "DESCRIBE " + this.url + " RTSP/1.0";
        this.cseqHeader = "CSeq: 2";
        this.userAgentHeader = "User_Agent: " + this.userAgent;
        this.acceptHeader = "Accept: application/sdp";
        this.describeLines.clear();
        this.describeLines.add(0, this.requestLine);
        this.describeLines.add(1, this.cseqHeader);
        this.describeLines.add(2, this.userAgentHeader);
        this.describeLines.add(3, this.acceptHeader);
        return this.describeLines.size();
    }

    // SETUP for the video track
    private int buildSetupVideoRequest() {
        // With clientPort 5000 and no interleaving, the video transport asks for client ports
        // 5000-5001, and the audio SETUP asks for 5002-5003.
        this.requestLine = "SETUP " + this.url + "/trackID=v RTSP/1.0";
        this.cseqHeader = "CSeq: 3";
        this.userAgentHeader = "User_Agent: " + this.userAgent;
        if (this.interleaved) {
            this.transportHeader = "Transport: RTP/AVP/TCP;unicast;interleaved=0-1";
        } else {
            int clientRtpPort = this.clientPort;
            this.transportHeader = "Transport: RTP/AVP;unicast;client_port=" + clientRtpPort + "-" + (clientRtpPort + 1) + ";destination=" + getDestination() + ";";
        }
        this.setupVideoLines.clear();
        this.setupVideoLines.add(0, this.requestLine);
        this.setupVideoLines.add(1, this.cseqHeader);
        this.setupVideoLines.add(2, this.userAgentHeader);
        this.setupVideoLines.add(3, this.transportHeader);
        return this.setupVideoLines.size();
    }

    // SETUP for the audio track
    private int buildSetupAudioRequest() {
        // Sent after the video SETUP and carries the session id that the video reply set.
        this.requestLine = "SETUP " + this.url + "/trackID=a RTSP/1.0";
        this.cseqHeader = "CSeq: 4";
        this.userAgentHeader = "User-Agent: " + this.userAgent;
        if (this.interleaved) {
            this.transportHeader = "Transport: RTP/AVP/TCP;unicast;interleaved=2-3";
        } else {
            int videoPort2 = this.clientPort;
            this.transportHeader = "Transport: RTP/AVP;unicast;client_port=" + (videoPort2 + 2) + "-" + (videoPort2 + 3) + ";destination=" + getDestination() + ";";
        }
        this.sessionHeader = "Session: " + this.sessionId;
        this.setupAudioLines.clear();
        this.setupAudioLines.add(0, this.requestLine);
        this.setupAudioLines.add(1, this.cseqHeader);
        this.setupAudioLines.add(2, this.userAgentHeader);
        this.setupAudioLines.add(3, this.transportHeader);
        this.setupAudioLines.add(4, this.sessionHeader + "");
        return this.setupAudioLines.size();
    }

    private int buildPlayRequest() {
        // "npt=0.000-" asks for playback from the start with no end time.
        this.requestLine = "PLAY " + this.url + " RTSP/1.0";
        this.cseqHeader = "CSeq: 5";
        this.userAgentHeader = "User-Agent: " + this.userAgent;
        this.sessionHeader = "Session: " + this.sessionId;
        this.rangeHeader = "Range: npt=0.000-";
        this.playLines.clear();
        this.playLines.add(0, this.requestLine);
        this.playLines.add(1, this.cseqHeader);
        this.playLines.add(2, this.userAgentHeader);
        this.playLines.add(3, this.sessionHeader);
        this.playLines.add(4, this.rangeHeader);
        return this.playLines.size();
    }

    /**
     * The address placed in the destination parameter of the UDP transports.
     */
    public final String getDestination() {
        if (this.useServerAddress) {
            return this.serverAddress;
        }
        return this.localAddress;
    }

    /**
     * Builds on the shared instance even when called on another object, but records the line count
     * in this object; an unknown key builds nothing and leaves requestCount unchanged.
     */
    public final void prepareRequest(String methodKey) {
        if (instance == null) {
            instance = getInstance();
        }
        if ("OPTIONS_A".equals(methodKey)) {
            this.requestCount = instance.buildOptionsRequest();
        } else if ("OPTIONS_B".equals(methodKey)) {
            this.requestCount = instance.buildAuthOptionsRequest();
        } else if ("DESCRIBE".equals(methodKey)) {
            this.requestCount = instance.buildDescribeRequest();
        } else if ("SETUP_A".equals(methodKey)) {
            this.requestCount = instance.buildSetupVideoRequest();
        } else if ("SETUP_B".equals(methodKey)) {
            this.requestCount = instance.buildSetupAudioRequest();
        } else if ("PLAY".equals(methodKey)) {
            this.requestCount = instance.buildPlayRequest();
        } else if ("GET_PARAMETER".equals(methodKey)) {
            this.requestCount = instance.buildGetParameterRequest().size();
        } else if ("TEARDOWN".equals(methodKey)) {
            this.requestCount = instance.buildTeardownRequest().size();
        }
    }

    /**
     * Reads from the shared instance's list for the key, so prepareRequest must have built that
     * request first; an unknown key returns "" and an index outside the list makes ArrayList.get
     * throw.
     */
    public static String getRequestLine(int lineIndex, String methodKey) {
        String requestLine = "";
        if ("OPTIONS_A".equals(methodKey)) {
            requestLine = instance.optionsLines.get(lineIndex);
        } else if ("OPTIONS_B".equals(methodKey)) {
            requestLine = instance.optionsDigestLines.get(lineIndex);
        } else if ("DESCRIBE".equals(methodKey)) {
            requestLine = instance.describeLines.get(lineIndex);
        } else if ("SETUP_A".equals(methodKey)) {
            requestLine = instance.setupVideoLines.get(lineIndex);
        } else if ("SETUP_B".equals(methodKey)) {
            requestLine = instance.setupAudioLines.get(lineIndex);
        } else if ("PLAY".equals(methodKey)) {
            requestLine = instance.playLines.get(lineIndex);
        } else if ("GET_PARAMETER".equals(methodKey)) {
            requestLine = instance.getParameterLines.get(lineIndex);
        } else if ("TEARDOWN".equals(methodKey)) {
            requestLine = instance.teardownLines.get(lineIndex);
        }
        return requestLine;
    }
}
