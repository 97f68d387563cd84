/*
 * Packs 16-bit PCM into a self-describing Opus container and unpacks it again, driving the
 * Concentus encoder and decoder only through reflection. Availability is probed once at class
 * initialisation, and every encode or decode checks it first. Encoding cuts the samples into 20 ms
 * frames, pads the last frame with silence and writes each packet behind a little-endian length.
 * Decoding reads the header, builds a decoder from its sample rate and channel count, and replays
 * the packets in order. Each call makes a fresh encoder or decoder, so no codec state carries over
 * between messages.
 */
package com.sollezo.voicemessage.audio;

import com.sollezo.voicemessage.VoiceMessage;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Opus codec backed by the Concentus jar (io.github.jaredmdobson.concentus).
 *
 * <p><b>Classpath independence:</b> Concentus is never referenced directly.
 * Encoder/decoder instances are created and driven purely via reflection on
 * class names resolved at runtime. If the jar is missing,
 * {@link #isAvailable()} returns false and {@link AudioCodecs} falls back to WAV.
 *
 * <p><b>Wire format (self-describing container "VMOP"):</b>
 * <pre>
 *   magic[4]   "VMOP"  (0x564D4F50)
 *   sampleRate int LE
 *   channels   int LE   (1=mono, 2=stereo)
 *   sampleSize int LE
 *   frameSize  int LE   (samples per channel per Opus frame)
 *   repeated { length int LE, opus [length] }
 * </pre>
 */
public class OpusCodec implements AudioCodec {
    public static final String ID = "OPUS";

    private static final String ENCODER_CLASS = "io.github.jaredmdobson.concentus.OpusEncoder";
    private static final String DECODER_CLASS = "io.github.jaredmdobson.concentus.OpusDecoder";
    private static final String APPLICATION_CLASS = "io.github.jaredmdobson.concentus.OpusApplication";

    /** Opus frame duration in milliseconds. */
    private static final int FRAME_MS = 20;

    /**
     * Computed once; if any of the three classes fails to load, the codec stays unavailable for
     * the life of the JVM and the message is logged a single time.
     */
    private static final boolean AVAILABLE = computeAvailable();

    private static boolean computeAvailable() {
        try {
            Class.forName(ENCODER_CLASS);
            Class.forName(DECODER_CLASS);
            Class.forName(APPLICATION_CLASS);
            return true;
        } catch (Throwable t) {
            VoiceMessage.LOGGER.info("Concentus (Opus) not found on the classpath; the OPUS codec is unavailable and WAV will be used instead.");
            return false;
        }
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public boolean isAvailable() {
        return AVAILABLE;
    }

    @Override
    public boolean matches(byte[] data) {
        // Only the four magic bytes are checked, not the rest of the header; a null array throws
        // NullPointerException.
        return data.length >= 4
                && data[0] == 'V' && data[1] == 'M' && data[2] == 'O' && data[3] == 'P';
    }

    @Override
    public byte[] encode(byte[] pcm, int sampleRate, int channels, int sampleSizeBits, int bitrate) {
        // This check sits outside the try block, so an unavailable codec raises its own
        // IllegalStateException rather than the wrapped one below.
        requireAvailable();
        // Reads 16-bit little-endian samples whatever sampleSizeBits says, since that value is
        // only copied into the header; an odd trailing byte is dropped.
        short[] samples = toShorts(pcm);
        // Samples per channel in one 20 ms frame: 48000 Hz gives 960 and 8000 Hz gives 160, and
        // the max keeps the value at least 1.
        int frameSize = Math.max(1, sampleRate * FRAME_MS / 1000);

        try {
            Object application = Class.forName(APPLICATION_CLASS).getField("OPUS_APPLICATION_VOIP").get(null);

            // Instantiate and configure an Opus encoder entirely via reflection.
            Class<?> encoderClass = Class.forName(ENCODER_CLASS);
            Constructor<?> ctor = encoderClass.getConstructor(int.class, int.class, Class.forName(APPLICATION_CLASS));
            Object encoder = ctor.newInstance(sampleRate, channels, application);
            Method setBitrate = encoderClass.getMethod("setBitrate", int.class);
            setBitrate.invoke(encoder, bitrate);
            Method encode = encoderClass.getMethod("encode", short[].class, int.class, int.class, byte[].class, int.class, int.class);

            // Frames hold interleaved shorts, so stereo at 48 kHz spans 1920 shorts; the packet
            // buffer below gets max(512, 960*2*1*2) = 3840 bytes for mono at 48 kHz.
            int samplesPerFrame = frameSize * channels;
            // Generous output buffer size for a single encoded Opus packet.
            int maxBytes = Math.max(512, frameSize * 2 * channels * 2);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeHeader(out, sampleRate, channels, sampleSizeBits, frameSize);

            for (int off = 0; off < samples.length; off += samplesPerFrame) {
                int len = Math.min(samplesPerFrame, samples.length - off);
                short[] frame = Arrays.copyOfRange(samples, off, off + len);
                // Pad the trailing partial frame with silence.
                if (len < samplesPerFrame) {
                    // Zero-fills to a full frame, so the output can run longer than the input:
                    // 1000 mono samples at 48 kHz become two frames, which decode to 1920 samples.
                    frame = Arrays.copyOf(frame, samplesPerFrame);
                }
                byte[] packet = new byte[maxBytes];
                // encode returns the packet length in bytes, and only that prefix of the scratch
                // buffer is kept; errors inside Concentus surface as InvocationTargetException and
                // are wrapped by the catch.
                byte[] encoded = Arrays.copyOf(packet, (int) encode.invoke(encoder, frame, 0, frameSize, packet, 0, maxBytes));
                writeIntLE(out, encoded.length);
                out.writeBytes(encoded);
            }
            return out.toByteArray();
        } catch (Throwable t) {
            throw new IllegalStateException("Failed to encode audio with Opus (Concentus)", t);
        }
    }

    @Override
    public DecodedAudio decode(byte[] encoded) {
        requireAvailable();
        ByteBuffer buf = ByteBuffer.wrap(encoded).order(ByteOrder.LITTLE_ENDIAN);
        // 20 bytes is the magic plus four header ints; this getInt consumes the magic, so the next
        // reads start at the sample rate.
        if (buf.remaining() < 20 || buf.getInt() != 0x504F4D56 /* "VMOP" as int LE */) {
            throw new IllegalArgumentException("Invalid VMOP container");
        }
        int sampleRate = buf.getInt();
        int channels = buf.getInt();
        int sampleSizeBits = buf.getInt();
        int frameSize = buf.getInt();
        // Rejects a bad frame size before it is used to size the output buffer.
        if (frameSize <= 0 || frameSize > 960 * channels) {
            throw new IllegalArgumentException("Invalid Opus frame size " + frameSize);
        }

        try {
            Class<?> decoderClass = Class.forName(DECODER_CLASS);
            Constructor<?> ctor = decoderClass.getConstructor(int.class, int.class);
            Object decoder = ctor.newInstance(sampleRate, channels);
            Method decode = decoderClass.getMethod("decode", byte[].class, int.class, int.class, short[].class, int.class, int.class, boolean.class);

            // Reused for every packet; its contents are copied out before the next packet
            // overwrites them.
            short[] outFrame = new short[frameSize * channels];
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            while (buf.remaining() >= 4) {
                int len = buf.getInt();
                // Stops at the first negative length or one longer than the bytes left and returns
                // the PCM decoded so far; fewer than 4 trailing bytes also end the loop.
                if (len < 0 || len > buf.remaining()) {
                    break;
                }
                byte[] packet = new byte[len];
                buf.get(packet);
                // The returned count is in samples per channel; the final false requests normal
                // decoding rather than forward error correction.
                int decoded = (int) decode.invoke(decoder, packet, 0, len, outFrame, 0, frameSize, false);
                if (decoded > 0) {
                    // Multiplying by channels gives interleaved shorts, and the cap keeps
                    // writeShorts inside the scratch buffer.
                    writeShorts(pcm, outFrame, Math.min(decoded * channels, outFrame.length));
                }
            }
            return new DecodedAudio(pcm.toByteArray(), sampleRate, channels, sampleSizeBits);
        } catch (Throwable t) {
            throw new IllegalStateException("Failed to decode audio with Opus (Concentus)", t);
        }
    }

    private static void requireAvailable() {
        if (!AVAILABLE) {
            throw new IllegalStateException("Opus codec is unavailable (Concentus is not on the classpath)");
        }
    }

    private static short[] toShorts(byte[] pcm) {
        ByteBuffer bb = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        short[] out = new short[pcm.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = bb.getShort();
        }
        return out;
    }

    private static void writeShorts(ByteArrayOutputStream out, short[] samples, int count) {
        ByteBuffer bb = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) {
            bb.putShort(samples[i]);
        }
        out.writeBytes(bb.array());
    }

    private static void writeHeader(ByteArrayOutputStream out, int sampleRate, int channels, int bits, int frameSize) {
        out.writeBytes(new byte[]{'V', 'M', 'O', 'P'});
        writeIntLE(out, sampleRate);
        writeIntLE(out, channels);
        writeIntLE(out, bits);
        writeIntLE(out, frameSize);
    }

    /**
     * Writes the low byte first: 48000 (0x0000BB80) becomes 0x80, 0xBB, 0x00, 0x00, the order that
     * decode reads with its little-endian buffer.
     */
    private static void writeIntLE(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >>> 8) & 0xFF);
        out.write((value >>> 16) & 0xFF);
        out.write((value >>> 24) & 0xFF);
    }
}
