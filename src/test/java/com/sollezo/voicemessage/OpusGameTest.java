/*
 * Starts the game with a server config that asks for Opus and an empty client config, records a 2
 * s message, plays it and checks both how long it played and the payload cached on disk.
 */
package com.sollezo.voicemessage;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A server that asks for Opus, with Concentus on the classpath. */
class OpusGameTest {
    @BeforeAll
    static void start() throws Exception {
        Game.start("opus", "codec = \"OPUS\"\n", "");
    }

    @Test
    void messagesAreSentAsOpusAndPlayBack() throws Exception {
        Game.run("click " + Game.record(2));
        Game.await("Dev <green> Playing voice message");
        // The 1500 to 2400 ms window leaves slack around the 2 s hold.
        long millis = Long.parseLong(Game.await("speaker: wrote .* \\((\\d+) ms\\)").group(1));
        assertTrue(millis > 1500 && millis < 2400, millis + " ms");
        Path cached;
        try (var files = Files.list(Game.dir.resolve("voicemessage/cache"))) {
            cached = files.findFirst().orElseThrow();
        }
        // The payload must begin with the VMOP tag that AudioCodecs.sniff maps to Opus and be
        // under a quarter of the raw size.
        byte[] payload = Files.readAllBytes(cached);
        // 2 s of 16 kHz 16-bit PCM is 64,000 bytes.
        assertTrue(new String(payload, 0, 4).equals("VMOP") && payload.length < 16_000, payload.length + " bytes");
    }
}
