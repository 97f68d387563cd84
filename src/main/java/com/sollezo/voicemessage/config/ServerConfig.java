/*
 * Defines the server's voice message settings on one NeoForge config builder: recording length,
 * sample rate, bitrate, codec, cache cleanup interval and a per-player send limit. Each numeric
 * value is held to a range by defineInRange, and the codec string is checked by isValidCodec. SPEC
 * is built last from the same builder, and the static accessors return the current values, with
 * codec() normalizing case.
 */
package com.sollezo.voicemessage.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server-authoritative voice-message settings.
 */
public class ServerConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.IntValue MAX_RECORDING_SECONDS = BUILDER
            .comment(
                    "The maximum duration of a voice message in seconds.",
                    "Server-authoritative: clients stop recording after this many seconds.")
            .defineInRange("maxRecordingSeconds", 30, 1, 300);

    public static final ModConfigSpec.IntValue SAMPLE_RATE = BUILDER
            .comment(
                    "The audio sample rate in Hz used when recording voice messages.",
                    "Lower values produce smaller files (16 kHz is fine for voice).",
                    "Server-authoritative.")
            .defineInRange("sampleRate", 16000, 8000, 48000);

    public static final ModConfigSpec.IntValue BITRATE = BUILDER
            .comment(
                    "The audio bitrate in bits per second.",
                    "Only used by lossy codecs such as OPUS; ignored by WAV.",
                    "Server-authoritative.")
            .defineInRange("bitrate", 24000, 4000, 128000);

    /**
     * The validator accepts WAV or OPUS in any letter case, so "opus" passes here and codec()
     * later turns it into "OPUS"; a value such as "MP3" fails the check.
     */
    public static final ModConfigSpec.ConfigValue<String> CODEC = BUILDER
            .comment(
                    "The audio codec used to encode voice messages.",
                    "WAV  = uncompressed PCM, works out of the box.",
                    "OPUS = compressed; requires the Concentus library on the classpath (clients without it fall back to WAV).",
                    "Server-authoritative.")
            .define("codec", "WAV", ServerConfig::isValidCodec);

    /**
     * Allowed from 30 seconds up to 86400, which is one day.
     */
    public static final ModConfigSpec.IntValue SERVER_CACHE_CLEAR_INTERVAL = BUILDER
            .comment(
                    "Interval in seconds between automatic cleanups of the server-side voice message cache.",
                    "Messages older than this interval are deleted.")
            .defineInRange("serverCacheClearInterval", 300, 30, 86400);

    /**
     * A range floor of 0 keeps the "no limit" value reachable, and 120 is the ceiling.
     */
    public static final ModConfigSpec.IntValue MAX_VOICE_MESSAGES_PER_5_MINUTES = BUILDER
            .comment(
                    "Maximum number of voice messages a player may send within any 5-minute window.",
                    "0 = no limit (cooldown disabled). Server-authoritative.")
            .defineInRange("maxVoiceMessagesPer5Minutes", 10, 0, 120);

    /**
     * Built after every define above so the spec contains all six settings.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private ServerConfig() {
    }

    private static boolean isValidCodec(Object value) {
        // The instanceof test rejects non-string values, such as a number written in the config
        // file, before any comparison.
        return value instanceof String s
                && (s.equalsIgnoreCase("WAV") || s.equalsIgnoreCase("OPUS"));
    }

    // -----------------------------------------------------------------
    // Convenience accessors
    // -----------------------------------------------------------------

    public static int maxRecordingSeconds() {
        return MAX_RECORDING_SECONDS.get();
    }

    public static int sampleRate() {
        return SAMPLE_RATE.get();
    }

    public static int bitrate() {
        return BITRATE.get();
    }

    /** Codec name normalized to uppercase ("WAV" or "OPUS"). */
    public static String codec() {
        // Uppercasing lets callers compare against "WAV" or "OPUS" exactly, whatever case the
        // config file used.
        return CODEC.get().toUpperCase();
    }

    public static int serverCacheClearInterval() {
        return SERVER_CACHE_CLEAR_INTERVAL.get();
    }

    /** Max voice messages per rolling 5-minute window; 0 means no limit. */
    public static int maxVoiceMessagesPer5Minutes() {
        return MAX_VOICE_MESSAGES_PER_5_MINUTES.get();
    }
}
