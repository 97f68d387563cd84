/*
 * Checks AudioCache under a temporary game folder: size eviction removes the oldest files first,
 * and age expiry removes only files past the maximum age.
 */
package com.sollezo.voicemessage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AudioCacheTest {
    @TempDir
    Path gameDir;

    /**
     * Backdates the saved file at voicemessage/cache/<id>.bin, since eviction and expiry go by
     * modification time.
     */
    private UUID save(AudioCache cache, int size, long ageMillis) throws Exception {
        UUID id = UUID.randomUUID();
        cache.save(id, new byte[size]);
        Files.setLastModifiedTime(gameDir.resolve("voicemessage/cache/" + id + ".bin"),
                FileTime.fromMillis(System.currentTimeMillis() - ageMillis));
        return id;
    }

    @Test
    void evictsTheOldestUntilTheCacheFits() throws Exception {
        AudioCache cache = new AudioCache(gameDir);
        UUID oldest = save(cache, 40, 3000);
        UUID older = save(cache, 30, 2000);
        UUID newest = save(cache, 50, 1000);
        // 120 bytes against 60: dropping the oldest 40 leaves 80, still over, and dropping the
        // next 30 leaves 50, which fits.
        cache.enforceMaxSize(60);
        assertTrue(cache.load(oldest).isEmpty() && cache.load(older).isEmpty());
        assertEquals(50, cache.load(newest).orElseThrow().length);
    }

    @Test
    void dropsOnlyEntriesOlderThanTheMaximumAge() throws Exception {
        AudioCache cache = new AudioCache(gameDir);
        UUID old = save(cache, 10, 120_000);
        UUID recent = save(cache, 10, 1_000);
        // With a 60 s maximum, the 120 s file goes and the 1 s file stays.
        cache.clearExpired(60_000);
        assertTrue(cache.load(old).isEmpty() && cache.load(recent).isPresent());
    }
}
