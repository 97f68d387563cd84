/*
 * Declares three client settings on one NeoForge config builder (microphone volume, cache on/off
 * and cache size) and freezes them into SPEC, while the static accessors read the live values.
 * Static fields initialize in source order, so every define call runs before SPEC is built.
 */
package com.sollezo.voicemessage.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-side settings: microphone volume and the local voice message cache.
 */
public class ClientConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.IntValue MICROPHONE_VOLUME = BUILDER
            .comment(
                    "Microphone volume in percent, applied to recorded audio before sending.",
                    "0 = muted, 100 = unchanged, 200 = doubled (loud input may clip).",
                    "Client-only setting.")
            .defineInRange("microphoneVolume", 100, 0, 200);

    public static final ModConfigSpec.BooleanValue LOCAL_CACHE_ENABLED = BUILDER
            .comment("Whether downloaded voice messages are cached locally on disk.")
            .define("localCacheEnabled", true);

    public static final ModConfigSpec.IntValue LOCAL_CACHE_MAX_MB = BUILDER
            .comment(
                    "Maximum size of the local voice message cache in megabytes.",
                    "When exceeded, the oldest entries are evicted.")
            .defineInRange("localCacheMaxMb", 256, 16, 4096);

    /**
     * Built after the three defines above, so a setting added below this line would not be part of
     * the spec.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private ClientConfig() {
    }

    /** Current microphone volume in percent (0 - 200). */
    public static int microphoneVolume() {
        return MICROPHONE_VOLUME.get();
    }

    /** Whether the local voice cache is enabled. */
    public static boolean localCacheEnabled() {
        return LOCAL_CACHE_ENABLED.get();
    }

    /** Maximum local cache size in bytes. */
    public static long localCacheMaxBytes() {
        // The 1024L factors make the product a long: the 4096 MB maximum gives 4,294,967,296
        // bytes, past int range, and the 256 MB default gives 268,435,456.
        return LOCAL_CACHE_MAX_MB.get() * 1024L * 1024L;
    }
}
