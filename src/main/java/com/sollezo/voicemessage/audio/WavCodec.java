package com.sollezo.voicemessage.audio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Uncompressed PCM in a RIFF/WAVE file. Pure Java (javax.sound), so it is always available and
 * serves as the fallback whenever Opus cannot be used.
 */
public class WavCodec implements AudioCodec {
    public static final String ID = "WAV";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean matches(byte[] data) {
        // "RIFF" at offset 0 and "WAVE" at offset 8; the chunk size sits between them.
        return data.length >= 12
                && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F'
                && data[8] == 'W' && data[9] == 'A' && data[10] == 'V' && data[11] == 'E';
    }

    @Override
    public byte[] encode(byte[] pcm, int sampleRate, int channels, int sampleSizeBits, int targetBitrate) {
        // The bitrate is ignored: WAV is uncompressed.
        AudioFormat format = new AudioFormat(sampleRate, sampleSizeBits, channels, true, false);
        AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(pcm), format,
                pcm.length / format.getFrameSize());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            AudioSystem.write(in, AudioFileFormat.Type.WAVE, out);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to encode audio as WAV", e);
        }
        return out.toByteArray();
    }

    @Override
    public DecodedAudio decode(byte[] encoded) {
        // Anything that is not a readable WAVE file ends in an exception, never in silence.
        try (AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(encoded))) {
            AudioFormat format = in.getFormat();
            return new DecodedAudio(in.readAllBytes(), (int) format.getSampleRate(),
                    format.getChannels(), format.getSampleSizeInBits());
        } catch (IOException | UnsupportedAudioFileException e) {
            throw new IllegalArgumentException("Invalid WAV payload", e);
        }
    }
}
