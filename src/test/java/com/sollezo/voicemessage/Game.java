package com.sollezo.voicemessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.main.Main;

/**
 * The stand-in game, started once in this test JVM (surefire forks one a test class) with the
 * player Dev, a microphone file and the given configs; the tests type its commands and read what it prints.
 */
public final class Game {
    static final int MIC_RATE = 22050;
    static final byte[] MIC = speech(MIC_RATE, 6);
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static Path dir;
    private static int from;

    private Game() {
    }

    static void start(String name, String serverConfig, String clientConfig) throws Exception {
        dir = Path.of("target", "game", name).toAbsolutePath();
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/voicemessage-server.toml"), serverConfig);
        Files.writeString(dir.resolve("config/voicemessage-client.toml"), clientConfig);
        Path mic = dir.resolve("mic.wav");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(MIC), new AudioFormat(MIC_RATE, 16, 1, true, false),
                MIC.length / 2), AudioFileFormat.Type.WAVE, mic.toFile());
        System.setProperty("stubs.microphone", mic.toString());
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (OUT) {
                    OUT.write(b);
                }
                console.write(b);
            }
        }, true));
        Main.start(dir, "Dev");
        // Lets the login handshake finish: a key already held when voice is enabled does not record.
        Thread.sleep(1000);
    }

    static String output() {
        synchronized (OUT) {
            return OUT.toString(StandardCharsets.UTF_8);
        }
    }

    /** Types a command; later awaits look at what is printed from here on. */
    static void run(String command) throws Exception {
        from = output().length();
        Main.run(command);
    }

    /** Waits for a match printed since the last command was typed. */
    static Matcher await(String regex) throws InterruptedException {
        Pattern pattern = Pattern.compile(regex);
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            Matcher match = pattern.matcher(output());
            if (match.find(from)) {
                return match;
            }
        }
        throw new AssertionError("Nothing matched " + regex + " in:\n" + output().substring(from));
    }

    /** Whether a match has been printed since the last command, after waiting a while. */
    static boolean printed(String regex, double seconds) throws InterruptedException {
        Thread.sleep((long) (seconds * 1000));
        return Pattern.compile(regex).matcher(output()).find(from);
    }

    /** Holds V and returns the chat line number of the recorded message announced to Dev. */
    static int record(double seconds) throws Exception {
        run("hold " + seconds);
        return Integer.parseInt(await("\\[(\\d+)] Dev <green> \\[Voice] Dev sent a voice message").group(1));
    }

    /** A voice-like signal: three harmonics of 150 Hz, in syllables of a third of a second. */
    public static byte[] speech(int rate, double seconds) {
        ByteBuffer pcm = ByteBuffer.allocate((int) (rate * seconds) * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; pcm.hasRemaining(); i++) {
            double t = 2 * Math.PI * i / rate;
            double voice = Math.sin(150 * t) + 0.5 * Math.sin(300 * t) + 0.25 * Math.sin(450 * t);
            pcm.putShort((short) (6000 * voice * (0.6 + 0.4 * Math.sin(3 * t))));
        }
        return pcm.array();
    }

    static int peak(byte[] pcm) {
        ByteBuffer samples = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        int peak = 0;
        while (samples.remaining() >= 2) {
            peak = Math.max(peak, Math.abs(samples.getShort()));
        }
        return peak;
    }
}
