// Stand-in for the sound hardware, plugged into Java Sound through its MixerProvider service. A
// microphone exists only when -Dstubs.microphone=FILE names an audio file: it delivers that file,
// converted to the format asked for, at real-time pace, then silence. The speaker always exists:
// what is written between its open and close is saved as <gameDir>/speaker/N.wav.
package net.minecraft.client.main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

import net.minecraft.client.Minecraft;

public class SoundDevices extends MixerProvider {
    private static final Mixer.Info INFO = new Mixer.Info("Stand-in devices", "stubs",
            "a microphone file and a speaker that writes files", "1") {
    };
    private static final AtomicInteger SPEAKER_FILES = new AtomicInteger();

    /** What a device does for each method of its Java Sound interface. */
    private interface Device {
        Object call(String method, Object[] args) throws Exception;
    }

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        return device(Mixer.class, (method, args) -> switch (method) {
            case "getMixerInfo" -> INFO;
            case "getMaxLines" -> AudioSystem.NOT_SPECIFIED;
            case "isLineSupported" -> lineClass(args[0]) == SourceDataLine.class
                    || lineClass(args[0]) == TargetDataLine.class && System.getProperty("stubs.microphone") != null;
            case "getLine" -> lineClass(args[0]) == SourceDataLine.class
                    ? device(SourceDataLine.class, new Speaker()::call)
                    : device(TargetDataLine.class, new Microphone(new File(System.getProperty("stubs.microphone")))::call);
            default -> null;
        });
    }

    private static Class<?> lineClass(Object info) {
        return ((Line.Info) info).getLineClass();
    }

    /** A proxy of the interface; a method the device does not answer returns nothing, false or 0. */
    private static <T> T device(Class<T> type, Device device) {
        return type.cast(Proxy.newProxyInstance(SoundDevices.class.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    Object result = method.getName().equals("toString") ? INFO.getName() : device.call(method.getName(), args);
                    Class<?> returns = method.getReturnType();
                    // Any query the devices don't answer, such as isOpen, isRunning, available,
                    // getBufferSize or getFormat, gives false, 0 or null here, while a real open
                    // line reports its state and format.
                    return result == null && returns.isPrimitive() && returns != void.class
                            ? Array.get(Array.newInstance(returns, 1), 0) : result;
                }));
    }

    private static final class Microphone {
        private final File file;
        private AudioInputStream source;
        private AudioFormat format;
        private long startNanos;
        private long delivered;
        private volatile boolean running;

        Microphone(File file) {
            this.file = file;
        }

        Object call(String method, Object[] args) throws Exception {
            switch (method) {
                case "open" -> {
                    format = (AudioFormat) args[0];
                    try {
                        AudioInputStream in = AudioSystem.getAudioInputStream(file);
                        AudioFormat pcm = new AudioFormat(in.getFormat().getSampleRate(), 16, format.getChannels(), true, false);
                        source = AudioSystem.getAudioInputStream(format, AudioSystem.getAudioInputStream(pcm, in));
                    } catch (Exception e) {
                        throw (LineUnavailableException) new LineUnavailableException("Microphone file " + file).initCause(e);
                    }
                }
                case "start" -> {
                    startNanos = System.nanoTime();
                    running = true;
                }
                case "stop" -> running = false;
                case "close" -> close();
                case "read" -> {
                    return read((byte[]) args[0], (int) args[1], (int) args[2]);
                }
                default -> {
                }
            }
            return null;
        }

        private long due() {
            return (System.nanoTime() - startNanos) / 1000 * (long) format.getFrameRate() / 1_000_000 * format.getFrameSize();
        }

        /** Blocks until the bytes asked for are due, or the line stops; after the file, silence. */
        private int read(byte[] buffer, int offset, int length) throws Exception {
            while (running && due() - delivered < length) {
                Thread.sleep(5);
            }
            synchronized (this) {
                if (source == null) {
                    return 0;
                }
                int count = (int) Math.min(length, due() - delivered);
                count -= count % format.getFrameSize();
                int read = source.readNBytes(buffer, offset, count);
                Arrays.fill(buffer, offset + read, offset + count, (byte) 0);
                delivered += count;
                return count;
            }
        }

        private synchronized void close() throws Exception {
            running = false;
            if (source != null) {
                source.close();
                source = null;
            }
        }
    }

    private static final class Speaker {
        private final ByteArrayOutputStream played = new ByteArrayOutputStream();
        private AudioFormat format;
        private long startNanos;

        Object call(String method, Object[] args) throws Exception {
            switch (method) {
                case "open" -> format = (AudioFormat) args[0];
                case "start" -> startNanos = System.nanoTime();
                // Returns once what was written has had the time to play.
                case "drain" -> Thread.sleep(Math.max(0, startNanos / 1_000_000 + millis() - System.nanoTime() / 1_000_000));
                case "write" -> {
                    // Returns at once with every byte taken, unlike SourceDataLine.write, which
                    // blocks while the line's buffer is full; the only pacing the speaker does is
                    // in drain.
                    played.write((byte[]) args[0], (int) args[1], (int) args[2]);
                    return args[2];
                }
                case "close" -> save();
                default -> {
                }
            }
            return null;
        }

        private void save() throws Exception {
            File dir = new File(Minecraft.getInstance().gameDirectory, "speaker");
            dir.mkdirs();
            File file = new File(dir, SPEAKER_FILES.incrementAndGet() + ".wav");
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(played.toByteArray()), format,
                    played.size() / format.getFrameSize()), AudioFileFormat.Type.WAVE, file);
            System.out.println("speaker: wrote " + file + " (" + millis() + " ms)");
        }

        private long millis() {
            return played.size() / format.getFrameSize() * 1000L / (long) format.getFrameRate();
        }
    }
}
