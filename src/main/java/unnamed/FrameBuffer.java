/*
 * Collects frames keyed by an integer id; each frame arrives as numbered byte chunks that are
 * joined into one array once the frame is complete. Both maps are ConcurrentHashMaps, so several
 * threads can put and get entries. reset drops the client and sets frames to null, so the buffer
 * cannot be used again after a reset.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ConcurrentHashMap;

public class FrameBuffer {
    public static final String TAG = "jk";
    public boolean connected = false;
    public PacketListener client = null;
    public ConcurrentHashMap<Integer, Frame> frames = null;

    public FrameBuffer(PacketListener client) {
        frames = new ConcurrentHashMap<Integer, Frame>();
        this.client = client;
        connected = false;
    }

    public final void reset() {
        connected = false;
        client = null;
        try {
            if (frames != null) {
                frames.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // frames becomes null even if clear throws.
            frames = null;
        }
    }

    public final class Frame {
        public ConcurrentHashMap<Integer, byte[]> chunks = null;
        public long timestamp = -1;
        public boolean complete = false;
        public boolean keyFrame = false;
        public byte[] data = null;
        private int frameId = -1;
        public Frame(int frameId) {
            chunks = new ConcurrentHashMap<Integer, byte[]>();
            this.frameId = frameId;
        }

        // Joins the chunks in index order once the last one has arrived.
        public final void assemble() {
            // Needs complete to be set and a chunk at index size - 1. With keys 0, 1 and 5 the
            // size is 3, index 2 is absent, and nothing happens.
            if (complete && chunks != null) {
                int size = chunks.size();
                if (size > 0) {
                    try {
                        if (chunks.get(Integer.valueOf(size - 1)) != null) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            for (int i = 0; i < size; i++) {
                                // Every index from 0 to size - 1 must be present; a missing one
                                // throws here, the exception is printed, and data stays null with
                                // the chunks kept.
                                baos.write(chunks.get(Integer.valueOf(i)));
                            }
                            baos.flush();
                            data = baos.toByteArray();
                            String logMsg = "makeFrame!!! = " + frameId;
                            LogManager.onLogStop();
                            baos.close();
                            chunks.clear();
                            // The chunks are dropped once joined, so a second assemble call does
                            // nothing and data keeps the joined bytes.
                            chunks = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
