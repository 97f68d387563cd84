/*
 * Drives the mod end to end in one game shared by all tests, started with a 3 s, 8000 Hz, 30
 * s-interval server config and a 50 % volume, 16 MB client config, with Bob joined as a second
 * player. Tests run in @Order and share that game's chat, permissions and cache, so any test that
 * changes a permission or logs out sets it back before ending. Each test types commands through
 * Game and awaits only what is printed after its latest command, so an earlier test's output
 * cannot satisfy a later await.
 */
package com.sollezo.voicemessage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollezo.voicemessage.server.VoiceMessagePermissions;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.permission.PermissionAPI;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The mod's jobs, driven through the stand-in game as a player would. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VoiceMessageGameTest {
    /**
     * The announcement without its recipient, so tests prefix it with Dev or Bob, or match it for
     * anyone.
     */
    private static final String RECORDED = "<green> \\[Voice] Dev sent a voice message";

    @BeforeAll
    static void start() throws Exception {
        // The 3 s maximum is what the HUD bar and the cut in test 8 measure against, and the 30 s
        // interval is what tests 15 and 16 wait past.
        Game.start("main", "maxRecordingSeconds = 3\nsampleRate = 8000\nserverCacheClearInterval = 30\n",
                "microphoneVolume = 50\nlocalCacheMaxMb = 16\n");
        Game.run("join Bob");
    }

    @Test
    @Order(1)
    void serverConfigIsWrittenWithItsSixSettings() throws Exception {
        String server = Files.readString(Game.dir.resolve("config/voicemessage-server.toml"));
        // Bitrate, codec and the per-5-minutes limit are absent from the given config, so finding
        // them shows defaults written into the file.
        for (String line : new String[]{"maxRecordingSeconds = 3", "sampleRate = 8000", "bitrate = 24000",
                "codec = \"WAV\"", "serverCacheClearInterval = 30", "maxVoiceMessagesPer5Minutes = 10", "#Range: 1 ~ 300"}) {
            assertTrue(server.contains(line), line);
        }
    }

    @Test
    @Order(2)
    void clientConfigIsWrittenAndItsScreenOpens() throws Exception {
        String client = Files.readString(Game.dir.resolve("config/voicemessage-client.toml"));
        assertTrue(client.contains("microphoneVolume = 50") && client.contains("localCacheEnabled = true")
                && client.contains("localCacheMaxMb = 16"), client);
        // The config command prints each client setting with its file name, which is how the
        // screen's contents are checked.
        Game.run("config");
        Game.await("voicemessage-client.toml: microphoneVolume = 50");
        Game.await("voicemessage-client.toml: localCacheEnabled = true");
        Game.await("voicemessage-client.toml: localCacheMaxMb = 16");
    }

    @Test
    @Order(3)
    void recordKeyIsRegisteredInItsCategory() {
        assertTrue(Game.output().contains("Key Record voice message (86) in Voice Message"));
    }

    @Test
    @Order(4)
    void voiceIsEnabledOnlyAfterTheLoginHandshake() throws Exception {
        // While logged out, holding the key must record nothing; printed waits a full second
        // before looking.
        Game.run("logout");
        Game.run("hold 0.5");
        assertFalse(Game.printed(RECORDED, 1));
        Game.run("login");
        // Waiting after login lets the handshake finish, as Game.start does, before the recording
        // that must now succeed.
        Game.run("wait 1");
        Game.record(0.5);
    }

    @Test
    @Order(5)
    void sendingAnnouncesToSenderAndToEachReceiver() throws Exception {
        Game.record(1);
        // Bob's copy must carry a one-digit duration and a click that runs the play command with a
        // 36-character UUID.
        Game.await("Bob " + RECORDED + " \\(\\ds\\) - click to play \\(click: /voicemessage play [-0-9a-f]{36}\\)");
        // Without the receive permission Bob must get no announcement; it is restored at the end
        // for later tests.
        Game.run("perm Bob voicemessage.receive false");
        Game.record(1);
        assertFalse(Game.printed("Bob " + RECORDED, 1));
        Game.run("perm Bob voicemessage.receive true");
    }

    @Test
    @Order(6)
    void playingDownloadsOnceThenPlaysFromTheCacheAndRefusesACorruptPayload() throws Exception {
        int line = Game.record(2);
        Game.run("click " + line);
        Game.await("Dev <gray> Downloading voice message");
        Game.await("Dev <green> Playing voice message");
        // Group 2 is the played length; the 1500 to 2400 ms window leaves slack around the 2 s
        // hold.
        long millis = Long.parseLong(Game.await("speaker: wrote (.*) \\((\\d+) ms\\)").group(2));
        assertTrue(millis > 1500 && millis < 2400, millis + " ms");
        // Recorded at the server's sample rate, with the microphone volume (50 %) applied.
        try (AudioInputStream played = AudioSystem.getAudioInputStream(new File(Game.dir + "/speaker/1.wav"))) {
            assertEquals(8000f, played.getFormat().getSampleRate());
            // Ratio of played peak to microphone peak: 50 % volume gives about 0.5, and the 0.4 to
            // 0.6 band leaves room for the change from 22050 Hz to 8000 Hz.
            double gain = (double) Game.peak(played.readAllBytes()) / Game.peak(Game.MIC);
            assertTrue(gain > 0.4 && gain < 0.6, "gain " + gain);
        }
        Game.run("click " + line);
        Game.await("Dev <green> Playing voice message");
        // Zero seconds is enough: a download line would have printed before the playing line that
        // was just awaited.
        assertFalse(Game.printed("Downloading", 0));

        Path cached;
        try (var files = Files.list(Game.dir.resolve("voicemessage/cache"))) {
            // Only this test's message has been downloaded so far, so the first file is its
            // payload.
            cached = files.findFirst().orElseThrow();
        }
        // Four bytes are neither RIFF nor VMOP, so the payload is read as WAV and refused, which
        // must surface as the red line.
        Files.write(cached, new byte[]{1, 2, 3, 4});
        Game.run("click " + line);
        Game.await("Dev <red> The voice message could not be played");
    }

    @Test
    @Order(7)
    void hudShowsTheCountdownBarWhileRecording() throws Exception {
        Game.run("press");
        Game.run("wait 1");
        Game.run("screenshot " + Game.dir.resolve("hud.png"));
        Game.run("release");
        BufferedImage hud = ImageIO.read(Game.dir.resolve("hud.png").toFile());
        // The bar spans x 122 to 304: two thirds of 3 s are left, so the green fill ends near x 243.
        assertEquals(0x55FF55, hud.getRGB(200, 18) & 0xFFFFFF);
        // x 290 lies past the fill's end, so it shows the dark empty track.
        assertEquals(0x303030, hud.getRGB(290, 18) & 0xFFFFFF);
    }

    @Test
    @Order(8)
    void recordingIsCutAtTheServersMaximum() throws Exception {
        // Holding 4.5 s must still announce 3s, the server's maximum.
        Game.run("hold 4.5");
        Game.await(RECORDED + " \\(3s\\)");
    }

    @Test
    @Order(9)
    void aTapSendsNothing() throws Exception {
        Game.run("press");
        Game.run("release");
        // A press with no hold in between must send nothing, even after 1.5 s.
        assertFalse(Game.printed(RECORDED, 1.5));
    }

    @Test
    @Order(10)
    void noMicrophoneGivesTheRedLine() throws Exception {
        // clearProperty returns the old path so the finally block can put it back for the later
        // tests that record.
        String mic = System.clearProperty("stubs.microphone");
        try {
            Game.run("hold 0.5");
            Game.await("Dev <red> No microphone found");
        } finally {
            System.setProperty("stubs.microphone", mic);
        }
    }

    @Test
    @Order(11)
    void sendingWithoutPermissionIsRefused() throws Exception {
        Game.run("perm Dev voicemessage.send false");
        Game.run("hold 0.5");
        Game.await("Dev <red> You do not have permission to send voice messages");
        Game.run("perm Dev voicemessage.send true");
    }

    @Test
    @Order(12)
    void playCommandChecksPermissionAndId() throws Exception {
        // A well-formed UUID the server never stored is reported as expired.
        Game.run("/voicemessage play " + UUID.randomUUID());
        Game.await("Dev <red> This voice message has expired");
        // A malformed id fails in argument parsing, before any lookup.
        Game.run("/voicemessage play not-a-uuid");
        Game.await("Invalid UUID: not-a-uuid");
        Game.record(0.5);
        int bobs = Integer.parseInt(Game.await("\\[(\\d+)] Bob " + RECORDED).group(1));
        Game.run("perm Bob voicemessage.receive false");
        // Clicking Bob's line runs the play command as Bob, who now lacks the receive permission.
        Game.run("click " + bobs);
        Game.await("Bob <red> You do not have permission to receive voice messages");
        Game.run("perm Bob voicemessage.receive true");
    }

    @Test
    @Order(13)
    void loggingOutWhileRecordingDiscardsTheRecording() throws Exception {
        // Logging out between press and release must discard the capture, so nothing is announced
        // after logging back in.
        Game.run("press");
        Game.run("wait 0.5");
        Game.run("logout");
        Game.run("release");
        Game.run("login");
        assertFalse(Game.printed(RECORDED, 1.5));
    }

    @Test
    @Order(14)
    void permissionNodesAreRegisteredAndTrueByDefault() {
        // A player with no permission set must get true for both nodes, the registered defaults.
        ServerPlayer carol = new ServerPlayer("Carol");
        assertTrue(PermissionAPI.getPermission(carol, VoiceMessagePermissions.SEND));
        assertTrue(PermissionAPI.getPermission(carol, VoiceMessagePermissions.RECEIVE));
    }

    @Test
    @Order(15)
    void serverDropsMessagesOlderThanTheInterval() throws Exception {
        int line = Game.record(0.5);
        // 33 s passes the 30 s interval with a 3 s margin for the cleanup to run.
        Game.run("wait 33");
        Game.run("click " + line);
        Game.await("Dev <red> This voice message has expired");
    }

    @Test
    @Order(16)
    void clientCacheIsTrimmedToItsLimitAndToTheServerIntervalAndEmptiedAtLogout() throws Exception {
        Path cache = Game.dir.resolve("voicemessage/cache");
        // Both younger than the server's 30 s interval at the next cleanup, so only the size limit takes old.bin.
        Path old = Files.write(cache.resolve("old.bin"), new byte[10 << 20]);
        Path recent = Files.write(cache.resolve("recent.bin"), new byte[10 << 20]);
        Files.setLastModifiedTime(recent, FileTime.fromMillis(System.currentTimeMillis() + 1000));
        // 320 polls of 100 ms give up to 32 s, just past one 30 s interval, for a cleanup to run.
        for (int i = 0; i < 320 && Files.exists(old); i++) {
            Thread.sleep(100);
        }
        assertFalse(Files.exists(old));
        assertTrue(Files.exists(recent));
        // Within the size limit, but older than the interval: the cleanup after takes it.
        Path stale = Files.write(cache.resolve("stale.bin"), new byte[1024]);
        // Dated 120 s back, well past the 30 s interval, while the cache now holds about 10 MiB,
        // under the limit.
        Files.setLastModifiedTime(stale, FileTime.fromMillis(System.currentTimeMillis() - 120_000));
        Path fresh = Files.write(cache.resolve("fresh.bin"), new byte[1024]);
        for (int i = 0; i < 320 && Files.exists(stale); i++) {
            Thread.sleep(100);
        }
        assertFalse(Files.exists(stale));
        assertTrue(Files.exists(fresh));
        // Logging out must empty the folder; logging back in leaves the game as the earlier tests
        // expect it.
        Game.run("logout");
        try (var files = Files.list(cache)) {
            assertEquals(0, files.count());
        }
        Game.run("login");
    }
}
