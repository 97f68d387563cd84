package com.sollezo.voicemessage.audio;

import com.sollezo.voicemessage.VoiceMessage;

import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * Captures mono 16-bit signed little-endian PCM from the default microphone on its own thread,
 * between {@link #start()} and {@link #stop()}.
 */
public class AudioRecorder {

    private final int sampleRate;
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private TargetDataLine line;
    private Thread thread;
    private volatile boolean running;

    public AudioRecorder(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /** Opens the microphone and starts capturing. Returns false when no microphone line can be opened. */
    public boolean start() {
        AudioFormat format = new AudioFormat(this.sampleRate, 16, 1, true, false);
        try {
            this.line = AudioSystem.getTargetDataLine(format);
            this.line.open(format);
        } catch (LineUnavailableException | IllegalArgumentException | SecurityException e) {
            VoiceMessage.LOGGER.warn("No microphone available at {} Hz", this.sampleRate, e);
            return false;
        }
        this.line.start();
        this.running = true;
        this.thread = new Thread(this::capture, "voicemessage-recorder");
        this.thread.setDaemon(true);
        this.thread.start();
        return true;
    }

    private void capture() {
        // Reads in 50 ms pieces, so stop() returns quickly.
        byte[] buffer = new byte[this.sampleRate / 20 * 2];
        while (this.running) {
            int read = this.line.read(buffer, 0, buffer.length);
            if (read > 0) {
                synchronized (this.pcm) {
                    this.pcm.write(buffer, 0, read);
                }
            }
        }
    }

    /** Stops capturing and closes the microphone; what was captured stays in {@link #getPcm()}. */
    public void stop() {
        this.running = false;
        // Stopping the line ends a read in progress, so the capture thread can finish.
        this.line.stop();
        this.line.close();
        try {
            this.thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public byte[] getPcm() {
        synchronized (this.pcm) {
            return this.pcm.toByteArray();
        }
    }

    public int getSampleRate() {
        return this.sampleRate;
    }
}
