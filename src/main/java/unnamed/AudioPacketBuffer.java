/*
 * Buffers incoming audio packets and plays them out in sequence order on a background thread.
 * addPacket stores each packet under a key whose upper bits count detected 16-bit sequence
 * rollovers, so order survives the wrap. The worker sorts the current keys, takes the lowest,
 * offers that packet to the controller's audio queue, decodes its payload to PCM, hands the frame
 * to the shared StreamBuffer and then removes the key. release stops the worker through its
 * running flag and nulls the map, after which addPacket stores nothing.
 */
package unnamed;

import com.priveria.shc.mediastream.MediaStreamManager;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class AudioPacketBuffer
{


    /**
     * Written by addPacket callers and read and drained by the worker thread at the same time;
     * keys are extended sequence numbers, not raw ones.
     */
    ConcurrentHashMap<Integer, AudioPacket> packets = new ConcurrentHashMap<>(1000);
    private PlaybackWorker playbackThread = null;
    private long timestamp = 0;
    MediaStreamController mediaController = null;
    private ByteArrayOutputStream outputStream = null;
    StreamBuffer streamBuffer = StreamBuffer.getInstance();
    byte[] pcmBuffer;
    private final int rolloverWindow = 32768;  // Range of a uint16 in half
    private int rollOverCount = 0;
    /**
     * A value of -1 means no packet has been seen yet, so the first packet cannot count as a
     * rollover.
     */
    private int lastSequence = -1;
    private int currentSequence = -1;
    boolean isFirstAudio = true;


    public AudioPacketBuffer()
    {
        lastSequence = -1;
        currentSequence = -1;
        rollOverCount = 0;
        isFirstAudio = true;
        mediaController = MediaStreamController.getInstance();
        outputStream = new ByteArrayOutputStream();
        // playbackThread is still null at this point, so this call does nothing.
        stopWorker();
        playbackThread = new PlaybackWorker();
        playbackThread.start();
    }

    public final void release()
    {
        stopWorker();
        clearBuffers();
        pcmBuffer = null;

    }

    /**
     * Works on a sorted copy of the key set, so keys added or removed after the copy are not seen;
     * returns null when the map has been released or the copy fails.
     */
    final Iterator<Integer> sortedKeys() {
        try {
            if (packets != null) {
                Vector<Integer> sorted = new Vector<Integer>(packets.keySet());
                Collections.sort(sorted);
                return sorted.iterator();
            }
        }catch(ArrayIndexOutOfBoundsException e) {
            return null;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized final void addPacket(AudioPacket audioPacket){
        currentSequence = audioPacket.sequence;

        if (lastSequence == -1) {
            lastSequence = currentSequence;
        }

        if (packets != null) {
            // A jump of more than half the 16-bit range is taken as a wrap: last 65530, current 3
            // gives a difference of 65527, so rollOverCount goes from 0 to 1.
            if (Math.abs(currentSequence - lastSequence) > rolloverWindow) {
                rollOverCount++;
                new StringBuilder().append("Audio packet Roll Over! Count is ").append(rollOverCount).append(".");
                LogManager.onLogPause();
            }

            int extendedSeq;
            // Requires the sequence to fit in 16 bits so the OR does not overlap the count; from
            // the example above, (1 << 16) | 3 = 65539, which sorts after 65530.
            extendedSeq = (rollOverCount << 16) | currentSequence;
            packets.put(extendedSeq, audioPacket);
            lastSequence = currentSequence;
        }
    }





    /**
     * The finally block nulls the map even when clearing fails, and the worker's null checks then
     * stop playback.
     */
    private void clearBuffers() {
        try{
            if (outputStream != null) {
                outputStream.reset();
            }

            if (packets != null) {
                packets.clear();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                    outputStream = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            packets= null;
        }
    }

    /**
     * Only clears the flag, without interrupting or joining, so the worker may finish its current
     * pass and sleep before it exits.
     */
    private void stopWorker() {
        try {
            if (playbackThread != null) {
                playbackThread.running = false;
                playbackThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    final class PlaybackWorker extends Thread {
        /**
         * With fewer than 10 queued packets the worker sleeps 30 ms, otherwise 5 ms, so a backlog
         * drains faster.
         */
        private final int queueThreshold = 10;
        private final int shortSleepMs = 5;
        private final int longSleepMs = 30;
        boolean running;

        PlaybackWorker() {
            running = true;
        }

        @Override
        public final void run() {
            LogManager.onLogStop();
            while (running) {
                try {
                    if ((packets != null) && !packets.isEmpty()) {
                        Iterator<Integer> keys = null;
                        try {
                            keys = sortedKeys();
                        } catch (NoSuchElementException e1) {
                            e1.printStackTrace();
                        } catch(Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            // take the packet with the lowest key
                            if ((keys != null) && keys.hasNext()) {
                                Integer key = keys.next();
                                AudioPacket audioPacket = packets.get(key);
                                // The key was listed but its packet is gone, so the worker waits
                                // and retries, skipping the end-of-loop sleep.
                                if (audioPacket == null) {
                                    try {
                                        Thread.sleep(packets != null && packets.size() < queueThreshold ? longSleepMs : shortSleepMs);
                                    } catch (InterruptedException e) {
                                        LogManager.onLogStop();
                                        e.printStackTrace();
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    continue;
                                }
                                try{
                                    // The packet is queued before decoding, so it reaches the
                                    // queue even if decoding fails.
                                    mediaController.audioQueue.offer(audioPacket);
                                    if (audioPacket != null){
                                         int encodedLength = audioPacket.payload.length;
                                        byte[] encoded = audioPacket.payload;
                                        // Each encoded byte becomes a 16-bit sample, so a 160-byte
                                        // payload needs a 320-byte buffer.
                                        pcmBuffer = new byte[encodedLength  * 2];
                                        MediaStreamManager.getInstance().decodePCMUFrame(encoded,
                                                encodedLength, pcmBuffer, pcmBuffer.length);
                                        if (pcmBuffer != null) {
                                            short[] shortOutput = CameraUtils.bytesToShorts(pcmBuffer);
                                            AudioFrameItem audioItem = new AudioFrameItem(shortOutput, pcmBuffer, audioPacket.timestamp);
                                            streamBuffer.addAudioFrame(audioItem);
                                        }
                                        // record the timestamp of the first audio frame once
                                        if (isFirstAudio) {
                                            streamBuffer.setFirstAudioTimeStamp(audioPacket.timestamp);
                                            isFirstAudio = false;
                                        }
                                    }
                                }catch(OutOfMemoryError err){
                                    err.printStackTrace();

                                }catch(Exception e){
                                    e.printStackTrace();
                                }finally {
                                    // Removed even after a decode error or OutOfMemoryError, so a
                                    // bad packet is dropped rather than retried forever.
                                    packets.remove(key);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try{
                    Thread.sleep(packets != null && packets.size() < queueThreshold ? longSleepMs : shortSleepMs);
                }catch (InterruptedException e){
                    LogManager.onLogStop();
                    e.printStackTrace();
                    // An interrupt ends the thread at once, without waiting for the running flag.
                    return;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            LogManager.onLogStop();
        }
    }

}
