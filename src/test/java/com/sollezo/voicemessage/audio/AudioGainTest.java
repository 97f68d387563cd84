/*
 * Checks AudioGain.applyGain on little-endian 16-bit samples built by the pcm helper: scaling,
 * clipping at both ends, silence at zero gain and an odd trailing byte.
 */
package com.sollezo.voicemessage.audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class AudioGainTest {
    private static byte[] pcm(int... samples) {
        ByteBuffer buffer = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int sample : samples) {
            buffer.putShort((short) sample);
        }
        return buffer.array();
    }

    @Test
    void scalesAndClipsEachSampleAndSilencesAtZeroGain() {
        // 20000 × 2 = 40000 clips to 32767, -40000 clips to -32768, and 100 becomes 200.
        assertArrayEquals(pcm(32767, -32768, 200), AudioGain.applyGain(pcm(20000, -20000, 100), 2f));
        assertArrayEquals(new byte[6], AudioGain.applyGain(pcm(20000, -20000, 100), 0f));
        // An odd trailing byte is not scaled but left at zero.
        assertArrayEquals(new byte[]{(byte) 0xF4, 0x01, 0}, AudioGain.applyGain(new byte[]{(byte) 0xE8, 0x03, 0x7F}, 0.5f));
    }
}
