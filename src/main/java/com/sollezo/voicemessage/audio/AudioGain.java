package com.sollezo.voicemessage.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Simple post-effect gain application on raw 16-bit little-endian PCM. */
public final class AudioGain {
    private AudioGain() {
    }

    /**
     * Scales each 16-bit little-endian sample by {@code gain} and saturates to
     * the signed 16-bit range.
     */
    public static byte[] applyGain(byte[] pcm, float gain) {
        // For null, empty or unity gain the input array itself is returned, so callers must not
        // assume they get a copy.
        if (pcm == null || pcm.length == 0) {
            return pcm;
        }
        // Zero or negative gain yields silence of the same length.
        if (gain <= 0f) {
            return new byte[pcm.length];
        }
        if (Math.abs(gain - 1f) < 1.0e-4f) {
            return pcm;
        }

        ByteBuffer in = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer out = ByteBuffer.allocate(pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        // An odd trailing byte is not copied and stays zero in the output.
        while (in.remaining() >= 2) {
            int sample = in.getShort();
            int scaled = Math.round(sample * gain);
            // Example: a sample of 20000 at gain 2.0 gives 40000, which is clamped to 32767.
            if (scaled > Short.MAX_VALUE) {
                scaled = Short.MAX_VALUE;
            } else if (scaled < Short.MIN_VALUE) {
                scaled = Short.MIN_VALUE;
            }
            out.putShort((short) scaled);
        }
        return out.array();
    }
}
