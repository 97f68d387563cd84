/*
 * Stores each voice message's encoded bytes as a file named after its UUID with a ".bin" suffix in
 * a fixed directory under the game directory. Playback code reads with load and writes with save.
 * Upkeep calls trim the directory by age (clearExpired), by total size (enforceMaxSize) or
 * completely (clearAll). No method passes an IOException to its caller. A failed read gives an
 * empty Optional. Other failures are logged or, per file, ignored, so a cache problem never
 * interrupts the caller.
 */
package com.sollezo.voicemessage.client;

import com.sollezo.voicemessage.VoiceMessage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * On-disk cache of encoded voice payloads, keyed by message UUID.
 * Lives under {@code <game directory>/voicemessage/cache}.
 */
public class AudioCache {

    /**
     * Set once in the constructor; every file name is resolved against it, so all methods see the
     * same directory.
     */
    private final Path cacheDir;

    public AudioCache(Path gameDirectory) {
        this.cacheDir = gameDirectory.resolve("voicemessage").resolve("cache");
    }

    /**
     * A failure here is only logged; save creates the directory again, so a failed init does not
     * stop later writes.
     */
    public void init() {
        try {
            Files.createDirectories(this.cacheDir);
        } catch (IOException e) {
            VoiceMessage.LOGGER.warn("Failed to create voice message cache directory {}", this.cacheDir, e);
        }
    }

    /**
     * Returns empty both when no file exists and when the path is not a regular file or cannot be
     * read, so callers cannot tell a miss from a read error. A hit holds the whole file in memory.
     */
    public Optional<byte[]> load(UUID messageId) {
        Path file = this.cacheDir.resolve(messageId + ".bin");
        if (!Files.isRegularFile(file)) {
            return Optional.empty();
        }
        try {
            return Optional.of(Files.readAllBytes(file));
        } catch (IOException e) {
            VoiceMessage.LOGGER.warn("Failed to read cached voice message {}", messageId, e);
            return Optional.empty();
        }
    }

    public void save(UUID messageId, byte[] encodedAudio) {
        try {
            // Repeated on every write because the directory may have been removed after init.
            Files.createDirectories(this.cacheDir);
            // With no open options, Files.write creates the file or truncates an existing one, so
            // saving the same UUID twice keeps only the newer bytes.
            Files.write(this.cacheDir.resolve(messageId + ".bin"), encodedAudio);
        } catch (IOException e) {
            VoiceMessage.LOGGER.warn("Failed to cache voice message {}", messageId, e);
        }
    }

    /** Deletes cached files whose last-modified time is older than {@code maxAgeMillis}. */
    public void clearExpired(long maxAgeMillis) {
        if (!Files.isDirectory(this.cacheDir)) {
            return;
        }
        // Example: with maxAgeMillis 60000, a file is deleted only if it was last modified more
        // than 60 s ago; a file stamped exactly at the cutoff is kept because the test is strict.
        long cutoff = System.currentTimeMillis() - maxAgeMillis;
        try (Stream<Path> stream = Files.list(this.cacheDir)) {
            stream.filter(Files::isRegularFile)
                    .forEach(path -> {
                        try {
                            // Each file's errors are caught inside the lambda, so one unreadable
                            // or locked file does not stop the rest from being checked.
                            FileTime modified = Files.getLastModifiedTime(path);
                            if (modified.toMillis() < cutoff) {
                                Files.deleteIfExists(path);
                            }
                        } catch (IOException ignored) {
                        }
                    });
        } catch (IOException e) {
            VoiceMessage.LOGGER.warn("Failed to clean the voice message cache", e);
        }
    }

    /** Evicts least-recently-modified files until the directory fits within {@code maxBytes}. */
    public void enforceMaxSize(long maxBytes) {
        if (!Files.isDirectory(this.cacheDir)) {
            return;
        }
        try (Stream<Path> stream = Files.list(this.cacheDir)) {
            // Sorted oldest first, so eviction below removes the least recently written files. A
            // file whose time cannot be read is given 0 by lastModified, so it sorts first and is
            // evicted first.
            List<Path> files = stream.filter(Files::isRegularFile)
                    .sorted(Comparator.comparingLong(this::lastModified))
                    .toList();
            // Only files whose size can be read are counted, so total can be lower than the real
            // directory size.
            long total = 0;
            for (Path file : files) {
                try {
                    total += Files.size(file);
                } catch (IOException ignored) {
                }
            }
            // Example: files of 40, 30 and 50 KB, oldest first, with maxBytes 80 KB. The total of
            // 120 KB exceeds the limit, so the 40 KB file is deleted. The total drops to 80 KB,
            // which no longer exceeds 80 KB, and the loop stops.
            for (Path file : files) {
                if (total <= maxBytes) {
                    break;
                }
                try {
                    // The size is read before deleting, and total is reduced only after the delete
                    // succeeds. If either call throws, the total is unchanged and the next file is
                    // tried.
                    long size = Files.size(file);
                    Files.deleteIfExists(file);
                    total -= size;
                } catch (IOException ignored) {
                }
            }
        } catch (IOException e) {
            VoiceMessage.LOGGER.warn("Failed to enforce the voice message cache size limit", e);
        }
    }

    /** Deletes every cached file. */
    public void clearAll() {
        if (!Files.isDirectory(this.cacheDir)) {
            return;
        }
        try (Stream<Path> stream = Files.list(this.cacheDir)) {
            stream.filter(Files::isRegularFile)
                    .forEach(path -> {
                        try {
                            Files.deleteIfExists(path);
                        } catch (IOException ignored) {
                        }
                    });
        } catch (IOException e) {
            VoiceMessage.LOGGER.warn("Failed to clear the voice message cache", e);
        }
    }

    /**
     * Falls back to 0 so a file with an unreadable timestamp can still be sorted, as the oldest.
     */
    private long lastModified(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException e) {
            return 0L;
        }
    }
}
