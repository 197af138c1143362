/*
 * Describes a camera stream's format: codec, resolution, frame rate, video clock rate, and audio
 * codec and sample rate. setStreamType maps a numeric type to these values, choosing different
 * figures for models that isSupportedModel accepts. updateStreamType picks the type from the
 * playback, region-of-interest, Wi-Fi and live flags, and payloadTypeOf maps codec names to
 * payload type numbers.
 */
package unnamed;

import android.content.Context;

import com.priveria.shc.constant.SHCConstant;
import com.priveria.shc.main.live.RegionOfInterest;

public class StreamConfig
{
    private static final String TAG = "hc";
    private Context context;
    private RegionOfInterest regionOfInterest;
    public int streamType;
    public boolean isLive;
    public boolean isPlayback;
    private String deviceName;
    public String codecName;
    public String audioCodec;
    public int width;
    public int height;
    public int frameRate;
    public int videoClockRate;
    public int audioSampleRate;
    
    /**
     * Starts with streamType -1 and the defaults from resetFormat; context and deviceName are kept
     * for the later Wi-Fi and model checks.
     */
    public StreamConfig(final Context context, final String deviceName) {
        this.context = null;
        this.regionOfInterest = null;
        this.streamType = -1;
        this.codecName = null;
        this.audioCodec = null;
        this.width = -1;
        this.height = -1;
        this.frameRate = -1;
        this.videoClockRate = 90000;
        this.audioSampleRate = 8000;
        this.isLive = false;
        this.isPlayback = false;
        this.deviceName = null;
        this.resetFormat();
        this.context = context;
        this.deviceName = deviceName;
        this.regionOfInterest = RegionOfInterest.getInstance();
    }
    
    /**
     * True only for the eight listed models. If findCameraModel returns null, the switch throws
     * NullPointerException, which the catch turns into false.
     */
    private boolean isSupportedModel() {
        try {
            final SHCConstant.EnumCameraModel cameraModel = CameraUtils.findCameraModel(this.deviceName);
            boolean b = false;
            switch (cameraModel) {
                default: {
                    return false;
                }
                case MODEL_SNH_1011NV:
                case MODEL_SNH_C6112BN:
                case MODEL_SNH_E6440BN:
                case MODEL_SNH_E6110BN:
                case MODEL_SNH_E6411BN:
                case MODEL_SNH_C6440BN:
                case MODEL_SNH_C6111BN:
                case MODEL_SNH_P6410BN: {
                    b = true;
                    return b;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Leaves streamType, isLive and isPlayback untouched.
     */
    public final void resetFormat() {
        this.codecName = null;
        this.audioCodec = null;
        this.width = -1;
        this.height = -1;
        this.frameRate = -1;
        this.videoClockRate = 90000;
        this.audioSampleRate = 8000;
    }
    
    /**
     * setStreamType sets audioCodec to PCMU for every type except Integer.MAX_VALUE, which clears
     * it.
     */
    public final boolean hasAudio() {
        return this.audioCodec != null;
    }
    
    /**
     * Each call resets the codec to H264 at a 90000 clock rate before the switch. The flag b
     * decides whether PCMU audio at 8000 is set. For example, type 5 gives 1920x1080 at 30 on an
     * accepted model and 640x480 at 30 otherwise. A type not listed keeps the previous size and
     * frame rate but still gets H264 and PCMU.
     */
    public final void setStreamType(final int streamType) {
        boolean b = true;
        this.codecName = "H264";
        this.videoClockRate = 90000;
        switch (streamType) {
            // Type 14 changes the size only for accepted models; other models keep the earlier
            // values.
            case 14: {
                b = true;
                if (this.isSupportedModel()) {
                    this.frameRate = 5;
                    this.width = 640;
                    this.height = 360;
                }
                break;
            }
            case 7: {
                b = true;
                this.frameRate = 15;
                this.width = 1280;
                this.height = 720;
                break;
            }
            case 6: {
                b = true;
                if (this.isSupportedModel()) {
                    this.frameRate = 20;
                    this.width = 640;
                    this.height = 360;
                    break;
                }
                this.frameRate = 20;
                this.width = 320;
                this.height = 240;
                break;
            }
            case 5: {
                b = true;
                if (this.isSupportedModel()) {
                    this.frameRate = 30;
                    this.width = 1920;
                    this.height = 1080;
                    break;
                }
                this.frameRate = 30;
                this.width = 640;
                this.height = 480;
                break;
            }
            case 4: {
                b = true;
                if (this.isSupportedModel()) {
                    this.frameRate = 15;
                    this.width = 1280;
                    this.height = 720;
                    break;
                }
                this.frameRate = 10;
                this.width = 640;
                this.height = 480;
                break;
            }
            case 3: {
                b = true;
                if (this.isSupportedModel()) {
                    this.frameRate = 20;
                    this.width = 640;
                    this.height = 360;
                    break;
                }
                this.frameRate = 5;
                this.width = 640;
                this.height = 360;
                break;
            }
            case 2: {
                b = true;
                if (this.isSupportedModel()) {
                    this.frameRate = 10;
                    this.width = 640;
                    this.height = 360;
                    break;
                }
                this.frameRate = 5;
                this.width = 320;
                this.height = 240;
                break;
            }
            // The only type that switches the codec to MJPEG.
            case 1: {
                b = true;
                this.codecName = "MJPEG";
                this.frameRate = 5;
                this.width = 1920;
                this.height = 1080;
                break;
            }
            // This type has no audio, so audioSampleRate becomes 0, and its clock rate is 1300
            // instead of 90000.
            case Integer.MAX_VALUE: {
                if (this.isSupportedModel()) {
                    this.frameRate = 10;
                    this.width = 640;
                    this.height = 360;
                    this.videoClockRate = 1300;
                    b = false;
                    break;
                }
                this.frameRate = 5;
                this.width = 320;
                this.height = 240;
                this.videoClockRate = 1300;
                b = false;
                break;
            }
            default: {
                b = true;
                break;
            }
        }
        if (b) {
            this.audioCodec = "PCMU";
            this.audioSampleRate = 8000;
        }
        else {
            this.audioCodec = null;
            this.audioSampleRate = 0;
        }
        this.streamType = streamType;
    }
    
    public final void updateStreamType() {
        // Chosen in order: playback gives 7; otherwise an enabled region of interest gives 14;
        // otherwise on Wi-Fi, live gives 4 and not live gives 6; off Wi-Fi, live gives 3 and not
        // live gives 2. For example, live on Wi-Fi with no region gives 4, which is 1280x720 at 15
        // on an accepted model.
        this.setStreamType(this.isPlayback ? 7 : (this.regionOfInterest.enabled ? 14 : (CameraUtils.isWifiConnected(this.context) ? (this.isLive ? 4 : 6) : (this.isLive ? 3 : 2))));
    }
    
    /**
     * Calling equals on the literal makes a null name safe, and it returns -1 like any unknown
     * name.
     */
    static int payloadTypeOf(final String s) {
        if ("H264".equals(s)) {
            return 97;
        }
        if ("MJPEG".equals(s)) {
            return 26;
        }
        if ("PCMU".equals(s)) {
            return 0;
        }
        return -1;
    }
}
