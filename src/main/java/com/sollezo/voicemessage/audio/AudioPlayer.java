package com.sollezo.voicemessage.audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/** Plays decoded PCM on the default output line. */
public final class AudioPlayer {

    private AudioPlayer() {
    }

    /** Blocks until the whole message has been played. */
    public static void play(DecodedAudio audio) throws LineUnavailableException {
        AudioFormat format = new AudioFormat(audio.sampleRate(), audio.sampleSizeBits(), audio.channels(), true, false);
        SourceDataLine line = AudioSystem.getSourceDataLine(format);
        line.open(format);
        try {
            line.start();
            // A line accepts whole frames only, so a trailing partial frame is dropped.
            byte[] pcm = audio.pcm();
            line.write(pcm, 0, pcm.length - pcm.length % format.getFrameSize());
            line.drain();
        } finally {
            line.close();
        }
    }
}
