package com.sollezo.voicemessage.audio;

/** Result of {@link AudioCodec#decode(byte[])}. */
public record DecodedAudio(byte[] pcm, int sampleRate, int channels, int sampleSizeBits) {
}
