package com.sollezo.voicemessage.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Reassembles a voice message delivered as N chunks of raw (encoded)
 * audio bytes: stores chunks by index and stitches them together when
 * complete.
 */
public final class ChunkAssembler {

    private final int total;
    private final Map<Integer, byte[]> chunks;
    private int received;

    public ChunkAssembler(int total) {
        if (total <= 0) {
            throw new IllegalArgumentException("Total chunk count must be positive, got " + total);
        }
        this.total = total;
        this.chunks = new HashMap<>();
    }

    /**
     * Store one chunk. Duplicate indices are ignored (the first one wins),
     * out-of-range indices are dropped.
     */
    public synchronized void setChunk(int index, byte[] data) {
        if (index < 0 || index >= total || chunks.containsKey(index)) {
            return;
        }
        chunks.put(index, data);
        received++;
    }

    public synchronized boolean isComplete() {
        return received == total;
    }

    /** Stitches all received chunks into a single byte array. */
    public synchronized byte[] assemble() {
        if (!isComplete()) {
            throw new IllegalStateException("Cannot assemble before all chunks are received");
        }
        int size = 0;
        for (byte[] chunk : chunks.values()) {
            size = Math.addExact(size, chunk.length);
        }
        byte[] out = new byte[size];
        int pos = 0;
        for (int i = 0; i < total; i++) {
            byte[] chunk = chunks.get(i);
            System.arraycopy(chunk, 0, out, pos, chunk.length);
            pos += chunk.length;
        }
        return out;
    }
}
