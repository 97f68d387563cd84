package com.sollezo.voicemessage.audio;

/**
 * Encodes/decodes PCM audio for network transport.
 *
 * The built-in {@link OpusCodec} talks to the Concentus API through pure
 * reflection, so it only works when Concentus is on the classpath.
 */
public interface AudioCodec {
    /**
     * AudioCodecs compares ids case-insensitively, so no two codecs may differ only in case.
     * OpusCodec.matches reads data.length, so data must be non-null; AudioCodecs.sniff checks for
     * null first.
     */
    String getId();

    /** Whether this codec can be used in the current environment (e.g. Concentus present). */
    boolean isAvailable();

    /**
     * Whether the given payload was produced by this codec.
     * Used by receivers to pick the right decoder, since each side may choose a
     * different codec based on local availability.
     */
    boolean matches(byte[] data);

    /**
     * Encodes raw little-endian signed PCM into the wire format.
     *
     * @param pcm          raw little-endian signed PCM bytes
     * @param sampleRate   Hz
     * @param channels     1=mono, 2=stereo
     * @param sampleSizeBits typically 16
     * @param targetBitrate desired bitrate in bits/s (used by Opus encoders)
     */
    byte[] encode(byte[] pcm, int sampleRate, int channels, int sampleSizeBits, int targetBitrate);

    /**
     * Decodes the wire format into raw PCM plus the audio parameters needed to play it.
     */
    DecodedAudio decode(byte[] encoded);
}
