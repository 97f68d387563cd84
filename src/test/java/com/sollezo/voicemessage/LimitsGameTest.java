/*
 * Starts the game with a server config that names codec MP3 and allows one message per 5 minutes,
 * and a client config with the local cache off, then records one message in setup. The tests check
 * that the config is rewritten to WAV, that a second recording is refused with the remaining wait,
 * and that repeated plays download every time and keep nothing on disk.
 */
package com.sollezo.voicemessage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A server that allows one message in 5 minutes and names an unknown codec; a client without its cache. */
class LimitsGameTest {
    /**
     * Chat line of the setup message, which also uses up the single allowed message so any later
     * recording hits the limit.
     */
    private static int line;

    @BeforeAll
    static void start() throws Exception {
        Game.start("limits", "codec = \"MP3\"\nmaxVoiceMessagesPer5Minutes = 1\n", "localCacheEnabled = false\n");
        line = Game.record(0.5);
    }

    @Test
    void anInvalidCodecFallsBackToWav() throws Exception {
        assertTrue(Files.readString(Game.dir.resolve("config/voicemessage-server.toml")).contains("codec = \"WAV\""));
    }

    @Test
    void sendingPastTheLimitGivesTheCooldownWithTheWait() throws Exception {
        Game.run("hold 0.5");
        // The pattern accepts 5m 0s down to 4m 50s, so up to about ten seconds may pass between
        // setup's message and this refusal, including the time of the other test when it runs
        // first.
        Game.await("Dev <red> You can send at most 1 voice messages every 5 minutes. Try again in (5m 0s|4m 5\\ds)\\.");
    }

    @Test
    void withoutTheLocalCacheEveryPlayDownloads() throws Exception {
        for (int i = 0; i < 2; i++) {
            // Each click must print the download line because nothing was cached; awaiting the
            // speaker line before the next click keeps the two plays from overlapping.
            Game.run("click " + line);
            Game.await("Dev <gray> Downloading voice message");
            Game.await("speaker: wrote");
        }
        // Files.list throws when the folder does not exist, so this also requires the cache folder
        // to be created with caching off.
        try (var files = Files.list(Game.dir.resolve("voicemessage/cache"))) {
            assertFalse(files.findAny().isPresent());
        }
    }
}
