package com.sollezo.voicemessage.audio;

import com.sollezo.voicemessage.VoiceMessage;

/**
 * Central registry/negotiator for audio codecs.
 *
 * Each side gates the codec choice on its own local availability — when the
 * Concentus jar is missing, Opus is replaced with the pure-Java WAV fallback.
 */
public final class AudioCodecs {
    /**
     * OpusCodec availability is computed once when its class loads, so adding Concentus later
     * needs a restart to take effect.
     */
    private static final WavCodec WAV = new WavCodec();
    private static final OpusCodec OPUS = new OpusCodec();

    private AudioCodecs() {
    }

    /** Returns the codec matching {@code id}, or null if unknown. */
    public static AudioCodec byId(String id) {
        if (id == null) {
            return null;
        }
        // Matching ignores case, so "opus" and "Opus" resolve as well.
        if (WAV.getId().equalsIgnoreCase(id)) {
            return WAV;
        }
        // An unavailable OPUS yields null, the same result as an unknown id.
        if (OPUS.getId().equalsIgnoreCase(id)) {
            // Only return Opus if it's actually usable here; otherwise callers
            // should treat this as "unsupported in this environment".
            return OPUS.isAvailable() ? OPUS : null;
        }
        return null;
    }

    /** Codec to use when nothing is negotiated (always available). */
    public static AudioCodec defaultCodec() {
        return WAV;
    }

    /**
     * Given the server's configured codec, returns the codec this side should
     * actually use: the requested one when available, otherwise WAV. Logs a
     * warning if the server requested Opus but we cannot honor it.
     */
    public static String resolveForClient(String serverRequested) {
        AudioCodec requested = byId(serverRequested);
        // Availability is checked again here. WAV always passes.
        if (requested != null && requested.isAvailable()) {
            return requested.getId();
        }
        // Either unknown/unsupported on our side, or we just don't have it.
        if (OpusCodec.ID.equalsIgnoreCase(serverRequested)) {
            VoiceMessage.LOGGER.warn("Server requested the OPUS codec but it is unavailable locally; falling back to WAV.");
        }
        return WAV.getId();
    }

    /**
     * Identify the codec that produced an inbound payload, to make sure we use
     * the matching decoder regardless of negotiation drift.
     */
    public static AudioCodec sniff(byte[] data) {
        // Never returns null. Null data, or data without the VMOP magic, resolves to WAV.
        if (data != null && OPUS.matches(data)) {
            return OPUS.isAvailable() ? OPUS : WAV;
        }
        return WAV;
    }
}
