/*
 * Records 8 kHz mono 16-bit PCM from the microphone on a background thread into a shared in-memory
 * buffer, and saves the take to slot file 99 when that thread is interrupted. A second thread
 * walks a stored clip in 8000-byte chunks and either plays them through an AudioTrack or encodes
 * each with MediaStreamManager.encodePCMUFrame and hands it to a CallActions callback every 500
 * ms. Clip files and a JSON index of slot strings live in a private "voice" directory. One
 * singleton owns both thread fields, and starting either kind of thread first stops the previous
 * thread of that kind.
 */
package unnamed;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;

import com.priveria.shc.mediastream.MediaStreamManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class VoiceRecorder {

    private static final String TAG = "hf";

    /**
     * Cached absolute path of the voice directory, filled on the first getVoiceDir call.
     */
    private String voiceDirPath = null;
    /**
     * Slot index to string, loaded from the index file in the constructor; only keys 0 through 9
     * are read back, while saveVoiceList writes every key.
     */
    public Hashtable<Integer, String> voiceList = null;

    /**
     * Runs getVoiceDir through loadVoiceList, so the context held by XmppControl must be available
     * the first time getInstance is called.
     */
    private VoiceRecorder() {
        voiceList = new Hashtable<Integer, String>();
        loadVoiceList();
    }

    // -------------------------------------------------------------------------------------
    // Recording
    // -------------------------------------------------------------------------------------

    public static VoiceRecorder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Fired once a stop completes: from setRecording it runs on the record thread after the clip
     * is saved, or at once on the caller's thread when nothing is recording.
     */
    public interface FinishListener {
        public void onFinished();
    }

    /**
     * Recorder most recently built by setRecording; the thread keeps its own reference and
     * releases the recorder when it ends.
     */
    private AudioRecord audioRecord = null;
    private RecordThread recordThread = null;
    /**
     * The capture loop has no exit of its own, so a stop arrives as an InterruptedException from
     * one of its sleeps; the finally block then saves the clip, releases the recorder and fires
     * the callback, in that order.
     */
    final class RecordThread extends Thread {
        AudioRecord audioRecord;
        int bufferSize;
        FinishListener callback;
        
        @Override
        public final void run() {
            // Closes and drops any buffer left by an earlier thread so getRecordedDuration
            // measures only this take.
            if (recordBuffer != null) {
                try {
                    recordBuffer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                recordBuffer = null;
            }
            
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            recordBuffer = buffer;

            try {
                byte[] data = new byte[bufferSize];
                audioRecord.startRecording();

                while (true) {

                    Thread.sleep(1);
                    // Only the count actually read is copied into the buffer, not the whole chunk.
                    int read = audioRecord.read(data, 0, bufferSize);

                    byte[] data1 = new byte[read];
                    System.arraycopy(data, 0, data1, 0, read);

                    buffer.write(data1);
                    buffer.flush();

                    Thread.sleep(10);
                }

            } catch (InterruptedException ie) {
                ie.printStackTrace();
            } catch (IOException e) {
                System.out.println("Audio Record Error IOException Message : " + e.getMessage());
            } catch (Exception e) {
                System.out.println("Audio Record Error Exception Message : " + e.getMessage());
            } catch (Throwable e) {
                System.out.println("Audio Record Error Throwable Message : " + e.getMessage());
            } finally {
                // Every take is saved to slot 99; an empty take writes nothing and leaves any
                // earlier slot 99 file in place.
                File destFile = getVoiceFile(99);
                int length = buffer.toByteArray().length;
                if (length > 0) {
                    byte[] realData = new byte[length];
                    System.arraycopy(buffer.toByteArray(), 0, realData, 0, length);
                    writeBytes(destFile, realData);
                }
                try {
                    buffer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clears the shared field only if it still points here, so a newer thread that
                // already installed its own buffer keeps it.
                if (recordBuffer == buffer) recordBuffer = null;

                try {
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // Runs after the file is written, so the listener can read slot 99 straight away.
                if (callback != null) callback.onFinished();
            }
        }
    }

    /**
     * Stops any running capture and, when recording is true, starts a new one. A given callback is
     * attached to the thread being stopped so it fires after that thread saves; with no thread and
     * recording false it is called at once. With recording true and a thread already running, the
     * callback also goes to the old thread and the new thread has none.
     */
    public final void setRecording(boolean recording, FinishListener callback) {
        // Callback chaining to recording thread
        if (callback != null && recordThread != null) {
            recordThread.callback = callback;
        } else if (recording == false && callback != null && recordThread == null) {
            callback.onFinished();
            return;
        }

        try {
            if (recordThread != null) {
                recordThread.interrupt();
                recordThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (recording) {
            recordThread = new RecordThread();
            // Minimum buffer for 8000 Hz mono 16-bit capture; the thread also uses this size as
            // its read chunk.
            int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // VOICE_COMMUNICATION above API level 10, VOICE_RECOGNITION otherwise
            audioRecord = new AudioRecord(Build.VERSION.SDK_INT > 10 ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.VOICE_RECOGNITION,
            8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // Fields are set before start so the thread sees them from its first line.
            recordThread.bufferSize = bufferSize;
            recordThread.audioRecord = audioRecord;
            recordThread.start();
        }
    }

    private ByteArrayOutputStream recordBuffer = null;
    /**
     * Seconds captured in the take in progress: 8000 samples a second times 2 bytes is 16000 bytes
     * a second, so 40000 bytes reads as 2.5. Returns 0 when no take runs, since the thread clears
     * the buffer when it ends.
     */
    public final float getRecordedDuration() {

        float duration = 0f;
        if (recordBuffer != null) {
            byte[] data = recordBuffer.toByteArray();
            duration = data.length / 16000f;
        }
        return duration;
    }

    /**
     * Same 16000-bytes-per-second rule on a stored slot file, for example 24000 bytes gives 1.5
     * seconds; 0 when the file is missing.
     */
    public final float getVoiceDuration(int type) {

        File file = getVoiceFile(type);
        if (isExistingFile(file) == false) {
            return 0f;
        }
        byte[] data = readBytes(file);
        float duration = data.length / 16000f;
        return duration;
    }

    // -------------------------------------------------------------------------------------
    // Playback
    // -------------------------------------------------------------------------------------

    public final boolean stopPlayMode() {
        // Returns false when no thread exists; otherwise stops it through startPlayback with start
        // false, which ignores the playMode argument.
        if (playThread == null)
            return false;
        
        startPlayback(null, false, true, null);
        return true;
    }

    /**
     * Same effect as stopPlayMode: with start false, startPlayback only stops the current thread.
     */
    public final boolean stopSendMode() {
        if (playThread == null)
            return false;
        startPlayback(null, false, false, null);
        return true;
    }

    /**
     * Current play or send thread; replaced on every startPlayback and set to null by
     * stopPlayThread.
     */
    private PlayThread playThread = null;
    /**
     * stopRequested is checked only at the top of each chunk, so a stop lets the chunk in progress
     * finish unless an interrupt ends a sleep first.
     */
    final class PlayThread extends Thread {
        private boolean playMode = false;// true : local play , false : stream live
        boolean stopRequested = false;
        private AudioTrack audioTrack = null;
        private byte[] audioData = null;
        private CallActions callback = null;

        /**
         * Loads the whole clip on the caller's thread; a missing file gives null data, and run
         * then ends in its catch block when it reads the length.
         */
        public PlayThread(File srcFile, boolean aPlayMode) {
            audioData = readBytes(srcFile);
            playMode = aPlayMode;
        }

        /**
         * Attaching a callback always forces stream mode, even for a thread built for local play.
         */
        public final void setCallback(CallActions cb) {
            callback = cb;
            playMode = false;
        }

        @Override
        public final void run() {

            try {
                int length = audioData.length;

                // The track exists only for local play, with four times the minimum buffer; in
                // stream mode it stays null and the finally block skips it.
                if (playMode) {
                    int bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 4, AudioTrack.MODE_STREAM);
                }

                // 아주 잘게, 오디오 데이터 처리
                int processed = 0;
                // 8000 bytes is 4000 samples, half a second of 8000 Hz audio.
                int unit_size = 8000;
                do {

                    // Exit loop
                    if (stopRequested == true || processed >= length)
                        return;

                    // Calc buffer ranges
                    int processCount = processed + unit_size;
                    // A trailing partial chunk is padded with silence to a full chunk. A 20000-byte
                    // clip sends three chunks, then reports completion. A clip that is an
                    // exact multiple of 8000 bytes exits at the top check without onSendComplete.
                    byte[] processData = new byte[unit_size];
                    System.arraycopy(audioData, processed, processData, 0, Math.min(unit_size, length - processed));

                    if (playMode) {
                        // Writes the full chunk, padding included, then calls play; the 10 ms
                        // sleep is where an interrupt can end local play.
                        audioTrack.write(processData, 0, unit_size);
                        audioTrack.play();
                        sleep(10);
                    } else {
                        // Destination sized to half the 8000-byte input chunk.
                        byte[] dest = new byte[4000];
                        try {
                            Thread.sleep(1);
                            MediaStreamManager.getInstance().encodePCMUFrame(processData, 8000, dest, 4000);
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // 인코딩된 프레임 전송
                        try {
                            if(callback != null) {
                                callback.onData(dest);//오디오 패킷 전송 
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // 500 ms matches the half second of audio in each chunk, pacing sends near
                        // real time.
                        Thread.sleep(500);
                    }
                    processed += unit_size;
                    if (processCount > length) {
                        stopRequested = true;
                        if(callback != null)
                            callback.onAudioSendStopped();
                        return;
                    }

                } while (true);

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Only local play creates a track, so stream mode never enters this block.
                if (audioTrack != null) {
                    audioTrack.flush();
                    audioTrack.stop();
                    audioTrack.release();
                    audioTrack = null;
                }
                playMode = false;
            }
        }
    }

    /**
     * Always stops the current thread first, so at most one clip plays or streams at a time; with
     * start false that stop is all it does. A callback is attached only in stream mode, and
     * without one a streamed clip is encoded but not delivered.
     */
    public final void startPlayback(File srcFile, boolean start, boolean playMode, CallActions callback) {

        stopPlayThread();

        if (start) {
            // send audio stream with playing
            this.playThread = new PlayThread(srcFile, playMode);
            if (playMode == false && callback != null)
                this.playThread.setCallback(callback);
            this.playThread.start();
        }
    }

    /**
     * Flags and interrupts the thread without waiting for it, so the old thread may still be
     * releasing its AudioTrack when a new one starts.
     */
    private void stopPlayThread() {
        try {
            if (playThread != null) {
                playThread.stopRequested = true;
                playThread.interrupt();
                playThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------------------------------------------------------------------------
    // Voice File Management
    // -------------------------------------------------------------------------------------
    private String getVoiceDir() {
        // Resolved once from the context held by XmppControl; later calls reuse the cached path.
        if (voiceDirPath == null) {
            voiceDirPath = XmppControl.getInstance().context.getDir("voice", Context.MODE_PRIVATE).getAbsolutePath();

            File captureDir = new File(voiceDirPath);
            captureDir.mkdir();
        }
        return voiceDirPath;
    }

    private File getVoiceListFile() {
        // Index file sits in the same directory as the clip files.
        String path = getVoiceDir() + "/shcmobile_voice.list";
        return new File(path);
    }

    /**
     * 음성파일 인덱스에 해당하는 voice 디렉토리의 파일 객체 생성
     * 
     * @param idx
     *            음성파일 인덱스
     * @return 음성파일 객체
     */
    public final File getVoiceFile(int idx) {
        String dir = getVoiceDir();

        // Slot 3 maps to <voice dir>/shcmobile_voice_file3.bin; the record thread always uses slot
        // 99.
        String path = dir + "/shcmobile_voice_file" + idx + ".bin";
        return new File(path);
    }

    public static boolean isExistingFile(File file) {
        if (file == null)
            return false;
        return file.exists();
    }

    /**
     * Replaces any existing file rather than appending. Returns false only for a null argument;
     * I/O errors are printed, not returned.
     */
    private static boolean writeBytes(File destFile, byte[] dataArray) {

        if (destFile == null || dataArray == null)
            return false;

        if (destFile.exists()) {
            destFile.delete();
        }

        try {
            destFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            FileOutputStream fos = new FileOutputStream(destFile);
            try {
                fos.write(dataArray);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Returns null for a null or missing file; otherwise sizes the array from the file length and
     * fills it with one read call.
     */
    private static byte[] readBytes(File srcFile) {
        if (srcFile == null)
            return null;

        if (srcFile.exists() == false)
            return null;

        byte[] data = null;
        try {
            FileInputStream fis = new FileInputStream(srcFile);
            data = new byte[(int) srcFile.length()];
            fis.read(data);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Writes every entry as a JSON object keyed by the decimal slot number, for example
     * {"0":"name"}. A null or empty list returns false and writes nothing, so the file on disk
     * keeps its previous contents.
     */
    public final boolean saveVoiceList() {

        if (voiceList == null)
            return false;
        if (voiceList.size() == 0)
            return false;

        JSONObject rootObj = new JSONObject();

        try {
            Iterator<Integer> it = voiceList.keySet().iterator();
            while (it.hasNext()) {
                Integer key = it.next();
                rootObj.put(key.toString(), voiceList.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String jsonStr = rootObj.toString();

        File file = getVoiceListFile();

        if (writeBytes(file, jsonStr.getBytes()) == false) {
            return false;
        }
        return true;
    }

    /**
     * Tries keys 0 through 9 one at a time, so a missing key skips only that slot. Returns true
     * once the file was read, even when the JSON does not parse.
     */
    private boolean loadVoiceList() {

        if (voiceList == null)
            return false;

        File file = getVoiceListFile();
        if (isExistingFile(file) == false) {
            return false;
        }

        byte[] jsonBytes = readBytes(file);
        if (jsonBytes == null) {
            return false;
        }

        String jsonStr = new String(jsonBytes);

        try {
            JSONObject rootObj = new JSONObject(jsonStr);

            for (int i = 0; i < 10; i++) {
                String key = String.valueOf(i);

                String jData = null;
                try {
                    jData = rootObj.getString(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (jData != null)
                    voiceList.put(i, jData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Removes the entry, rewrites the index, then deletes that slot's clip file; the file is
     * deleted even when the slot had no entry.
     */
    public final void deleteVoice(int type) {

        if (this.voiceList == null) return;

        this.voiceList.remove(type);
        saveVoiceList();

        File file = getVoiceFile(type);
        if (isExistingFile(file)) {
            file.delete();
        }
    }

    // -------------------------------------------------------------------------------------
    // Singleton instances
    // -------------------------------------------------------------------------------------
    final static class InstanceHolder {
        /**
         * Built when InstanceHolder is first loaded, on the first getInstance call; class
         * initialisation yields a single instance even across threads.
         */
        final static VoiceRecorder INSTANCE = new VoiceRecorder();
    }
}
