/*
 * Checks the codecs through AudioCodecs: WAV returns the exact PCM and format, Opus is chosen when
 * available and comes back far smaller and close in length, and payloads sniff to a codec that
 * refuses bad data with IllegalArgumentException.
 */
package com.sollezo.voicemessage.audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AudioCodecsTest {
    /** One second of a voice-like 16 kHz signal. */
    private static final byte[] PCM = com.sollezo.voicemessage.Game.speech(16000, 1);

    @Test
    void wavRoundTripKeepsThePcmAndItsFormat() {
        // Lowercase ids are passed, so lookup by id must ignore case.
        byte[] wav = AudioCodecs.byId("wav").encode(PCM, 16000, 1, 16, 24000);
        DecodedAudio decoded = AudioCodecs.sniff(wav).decode(wav);
        assertArrayEquals(PCM, decoded.pcm());
        // Reusing decoded.pcm() keeps the same array, so the comparison turns on rate, channels
        // and bit depth even if the array is compared by reference.
        assertEquals(new DecodedAudio(decoded.pcm(), 16000, 1, 16), decoded);
    }

    @Test
    void opusIsChosenWithConcentusAndRoundTripsSmaller() {
        assertEquals("OPUS", AudioCodecs.resolveForClient("OPUS"));
        AudioCodec opus = AudioCodecs.byId("opus");
        byte[] encoded = opus.encode(PCM, 16000, 1, 16, 24000);
        // Four times the size must stay under 32,000 bytes, so the Opus payload is under 8,000.
        assertTrue(encoded.length * 4 < PCM.length, encoded.length + " bytes");
        assertSame(opus, AudioCodecs.sniff(encoded));
        DecodedAudio decoded = opus.decode(encoded);
        assertEquals(16000, decoded.sampleRate());
        // A tolerance of 640 bytes is 20 ms at 16 kHz 16-bit mono (16000 × 2 × 0.02).
        assertEquals(PCM.length, decoded.pcm().length, 640);
    }

    @Test
    void payloadsThatAreNeitherAreReadAsWavAndRefused() {
        byte[] garbage = {1, 2, 3, 4, 5};
        // Five bytes are too short for the 12-byte RIFF/WAVE check, so sniff falls back to the
        // default codec, which then refuses them.
        assertSame(AudioCodecs.defaultCodec(), AudioCodecs.sniff(garbage));
        assertThrows(IllegalArgumentException.class, () -> AudioCodecs.sniff(garbage).decode(garbage));
        // The VMOP tag makes sniff choose Opus, which must refuse the truncated body.
        byte[] badOpus = {'V', 'M', 'O', 'P', 1};
        assertThrows(IllegalArgumentException.class, () -> AudioCodecs.sniff(badOpus).decode(badOpus));
    }
}
