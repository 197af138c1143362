/*
 * Captures microphone audio as 16-bit PCM on a worker thread and hands it to a CameraVoice
 * instance in fixed-size chunks scaled to 80 percent amplitude. run() blocks on the shared mutex
 * until setRecording(true) notifies it. It then opens an AudioRecord, starts both the recorder and
 * CameraVoice, and loops filling a short buffer until isRecording turns false or a read or send
 * fails. The record and pause flags are guarded by the same mutex, and while paused the loop reads
 * nothing but the hardware keeps recording. Frequency, channel layout and setEncodePCM take effect
 * only if set before recording is enabled, because run() reads them once when it starts.
 */
package com.fenvanix.jallatec;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public class AudioRecorder implements Runnable {

    /**
     * The capture loop reads this without the lock, so volatile lets it see setRecording(false);
     * the mutex covers only the wait/notify handshake.
     */
    private volatile boolean isRecording;
    private final Object mutex = new Object();
    private int frequency;
    private int channelConfiguration;
    private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private String name;
    private String ip = "";
    private int port = 0;
    private DataOutputStream dos;
    private BufferedReader networkReader;
    private BufferedWriter networkWriter;
    private volatile boolean isPaused;
    private Socket socket;
    private File fileName;
    /**
     * 1 sizes each chunk from the hardware minimum buffer; any other value gives a fixed chunk of
     * 800 samples.
     */
    private int ispcm16 = 0;
    private CameraVoice mCameraVoice = null;

    /**
     * Created in run(); an outside call to terminateRecord() needs run() to have created it first.
     */
    AudioRecord recordInstance = null;
    /**
     * Becomes true only once the hardware has started, unlike isRecording, and false again on
     * either exit path of run().
     */
    private boolean isStart = false;

    public int getAudioEncoding() {
        return audioEncoding;
    }

    /**
     * Defaults to 8000 Hz mono and unpaused, and creates and initializes the CameraVoice that
     * run() later starts and feeds.
     */
    public AudioRecorder() {
        setFrequency(8000);
        setChannelConfiguration(AudioFormat.CHANNEL_CONFIGURATION_MONO);
        setPaused(false);

        if (mCameraVoice != null)
        {
            mCameraVoice = null;
        }

        mCameraVoice = new CameraVoice();
        mCameraVoice.initialize();
    }

    /**
     * Meant to run on its own thread; it idles until enabled, records until disabled, then
     * releases the hardware and shuts down CameraVoice.
     */
    @Override
    public void run() {
        // Wait until recording is enabled
        synchronized (mutex) {
            // The loop guards against spurious wakeups; an interrupt here becomes an
            // IllegalStateException, ending the thread before any hardware is opened.
            while (!this.isRecording) {
                try {
                    mutex.wait();
                } catch (InterruptedException e) {
                    throw new IllegalStateException("Wait() interrupted!", e);
                }
            }
        }

        // setThreadPriority applies to the thread executing run(), whichever thread that is.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        // Initialise audio hardware for recording
        int N = AudioRecord.getMinBufferSize(getFrequency(), getChannelConfiguration(), getAudioEncoding()); // Number of
                                                                                                             // bytes of
                                                                                                             // audio
                                                                                                             // data
        int index = 0;

        // Worked example: if getMinBufferSize returns 640 and ispcm16 is 1, index is 320 and N
        // stays 640; otherwise index is 800 and N is raised to 800.
        if (ispcm16 == 1) {
            index = N / 2;
        } else {
            index = 800;
        }
        // Keeps the AudioRecord buffer at least index; a negative error code from getMinBufferSize
        // is also replaced this way.
        if (N < index)
            N = index;

        recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, getFrequency(), getChannelConfiguration(),
                getAudioEncoding(), N);

        // isStart is set only after startRecording returns.
        recordInstance.startRecording();
        isStart = true;
        mCameraVoice.start();

        // length counts the samples of the current chunk received so far; a read may return fewer
        // than requested, so each read asks only for index - length.
        short[] samples = new short[index];
        int length = 0;

        // The flag is re-read on every pass, so setRecording(false) ends the loop after the
        // current read returns.
        while (this.isRecording) {
            // Are we paused?
            synchronized (mutex) {
                // A partial chunk stays in samples while paused; the timed 100 ms wait lets the
                // loop see unpause or stop, since setPaused does not notify.
                if (this.isPaused) {
                    try {
                        mutex.wait(100);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException("Wait() interrupted!", e);
                    }
                    continue;
                }
            }

            // Read from audio hardware into the buffer
            int numRead = recordInstance.read(samples, length, index - length);
            // A negative result is an AudioRecord error code; breaking leads to the normal
            // shutdown below.
            if (numRead < 0) // error reading in audio
                break;
            length += numRead;
            // Only a full chunk is scaled and sent.
            if (length < index)
                continue;

            try {
                double scaled;
                // Worked example: 10000 becomes 8000, and -32768 becomes about -26214.4, which the
                // short cast truncates toward zero to -26214.
                for (int i = 0; i < index; i++) {
                    scaled = samples[i];
                    scaled = scaled * 0.8f;
                    if (scaled > Short.MAX_VALUE) {
                        samples[i] = Short.MAX_VALUE;
                    } else if (scaled < Short.MIN_VALUE) {
                        samples[i] = Short.MIN_VALUE;
                    } else {
                        samples[i] = (short) scaled;
                    }
                }

                // Resetting length after the send makes the next chunk fill the buffer from the
                // start.
                mCameraVoice.sendSamples(samples, index);

                length = 0;
            } catch (Exception e) {
                // Any exception while scaling or sending stops and releases the recorder,
                // terminates CameraVoice and drops the reference, which only the constructor
                // creates.
                mCameraVoice.stop();
                terminateRecord();
                isStart = false;
                mCameraVoice.terminate();
                mCameraVoice = null;
                return;
            }
        }

        // Self-exit
        try {
            // Reached after stop or a read error; an IllegalStateException from the recorder is
            // ignored, and an interrupted sleep skips terminate().
            recordInstance.stop();
            recordInstance.release();
            isStart = false;
            mCameraVoice.stop();
            Thread.sleep(100);
            mCameraVoice.terminate();
        } catch (IllegalStateException e) {
        } catch (InterruptedException e) {
        }
    }

    /**
     * Connects with a 5-second connect timeout, keepalive and Nagle's algorithm off, then wraps
     * the streams; failures are only printed, leaving the fields unset.
     */
    public void setSocket(String ip, int port) {
        try {
            socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(ip, port);
            socket.connect(socketAddress, 5000);
            socket.setKeepAlive(true);
            socket.setTcpNoDelay(true);

            // Communication stream between the handset and the remote host
            dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            networkReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

        } catch (UnknownHostException e) {
            System.out.println(e);
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println(e);
            e.printStackTrace();
        }
    }

    public void setConnectInfo(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    /**
     * Forwards the camera to CameraVoice, whose reference is null after run() exits through a send
     * failure.
     */
    public void setConnectInfo(Camera camera) {
        mCameraVoice.setCamera(camera);
    }

    /**
     * Used by run() on send failure; it does not touch isStart.
     */
    public void terminateRecord() {
        recordInstance.stop();
        recordInstance.release();
    }

    public void setFileName(File fName) {
        fileName = fName;
    }

    public File getFileName() {
        return fileName;
    }

    /**
     * Read once at the start of run(); pass 1 to size chunks from the hardware minimum.
     */
    public void setEncodePCM(int ispcm) {
        ispcm16 = ispcm;
    }

    /**
     * notify() wakes the thread waiting in run(); false needs no wake-up because the capture loop
     * polls the flag.
     */
    public void setRecording(boolean isRecording) {
        synchronized (mutex) {
            this.isRecording = isRecording;

            if (this.isRecording) {
                mutex.notify();
            }
        }
    }

    public boolean isRecording() {
        synchronized (mutex) {
            return isRecording;
        }
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getFrequency() {
        return this.frequency;
    }

    public void setChannelConfiguration(int channelConfiguration) {
        this.channelConfiguration = channelConfiguration;
    }

    public int getChannelConfiguration() {
        return this.channelConfiguration;
    }

    /**
     * No notify, so a paused loop sees the change within one 100 ms wait.
     */
    public void setPaused(boolean isPaused) {
        synchronized (mutex) {
            this.isPaused = isPaused;
        }
    }

    public boolean isRecordStart() {
        return isStart;
    }

    public boolean isPaused() {
        synchronized (mutex) {
            return isPaused;
        }
    }
}
