/*
 * Static NeoForge event hooks forward login, logout and client ticks to the single INSTANCE. Login
 * clears per-connection state and sends a handshake. Recording stays locked until onVoiceConfig
 * stores the server's settings. Each tick watches the record key: a press starts an AudioRecorder,
 * and a release or reaching the server's length limit stops it. The captured PCM is then
 * gain-adjusted, encoded and split into upload packets on a background pool. For playback, a
 * cached copy is used when present; otherwise a download is requested, and onVoiceData reassembles
 * the chunks, optionally caches them and decodes them on the same pool.
 */
package com.sollezo.voicemessage.client;

import com.sollezo.voicemessage.VoiceMessage;
import com.sollezo.voicemessage.audio.AudioCodec;
import com.sollezo.voicemessage.audio.AudioCodecs;
import com.sollezo.voicemessage.audio.AudioGain;
import com.sollezo.voicemessage.audio.AudioPlayer;
import com.sollezo.voicemessage.audio.AudioRecorder;
import com.sollezo.voicemessage.audio.DecodedAudio;
import com.sollezo.voicemessage.config.ClientConfig;
import com.sollezo.voicemessage.network.ChunkAssembler;
import com.sollezo.voicemessage.network.packet.HandshakePacket;
import com.sollezo.voicemessage.network.packet.VoiceConfigPacket;
import com.sollezo.voicemessage.network.packet.VoiceDataPacket;
import com.sollezo.voicemessage.network.packet.VoiceDownloadPacket;
import com.sollezo.voicemessage.network.packet.VoiceUploadPacket;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side voice message controller: records the microphone while the keybind is held,
 * encodes the audio, uploads it to the server, and plays downloaded voice messages.
 */
public class ClientVoiceManager {

    /**
     * Every static hook and RecordingHud checks this for null, so events that arrive before it is
     * set are ignored.
     */
    public static ClientVoiceManager INSTANCE;

    /** Size of each upload payload chunk in bytes. */
    private static final int CHUNK_SIZE = 32 * 1024;
    /** Recordings shorter than this are treated as accidental taps and discarded. */
    private static final long MIN_RECORD_MS = 150L;
    /** How often (in ticks) to run cache maintenance. */
    private static final int CACHE_CLEANUP_TICKS = 20 * 30;

    /**
     * Two daemon threads run encoding and decoding off the client thread. Up to two jobs can run
     * at once, and the threads do not keep the JVM alive at exit.
     */
    private final ExecutorService audioExecutor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "voicemessage-audio");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Holds only unfinished downloads, keyed by message UUID; it is cleared on login and logout so
     * partial data does not outlive a connection.
     */
    private final Map<UUID, ChunkAssembler> incomingDownloads = new ConcurrentHashMap<>();
    private final AudioCache cache;

    /**
     * Volatile because onVoiceConfig writes these fields while tick, startRecording and the HUD
     * read them.
     */
    private volatile boolean voiceEnabled;
    private volatile VoiceConfigPacket serverConfig;

    // Recording state — touched only from the client thread.
    private AudioRecorder recorder;
    private boolean recording;
    private long recordStartMillis;
    private boolean keyWasDown;

    /**
     * Counts ticks spent in a world and drives the 600-tick cache upkeep in tick.
     */
    private int tickCounter;

    public ClientVoiceManager() {
        this.cache = new AudioCache(Minecraft.getInstance().gameDirectory.toPath());
        this.cache.init();
        // At JVM shutdown the whole cache is deleted, whether or not the local cache setting is
        // on.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (this.cache != null) {
                this.cache.clearAll();
            }
        }, "voicemessage-cache-clear"));
    }

    public static void onPlayerLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        if (INSTANCE != null) {
            INSTANCE.handleLogin();
        }
    }

    public static void onPlayerLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        if (INSTANCE != null) {
            INSTANCE.handleLogout();
        }
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        if (INSTANCE != null) {
            INSTANCE.tick();
        }
    }

    private void handleLogin() {
        // Voice stays disabled until this connection's server answers with a VoiceConfigPacket, so
        // no settings from a previous server are reused.
        this.voiceEnabled = false;
        this.serverConfig = null;
        this.incomingDownloads.clear();
        PacketDistributor.sendToServer(new HandshakePacket(1));
        VoiceMessage.LOGGER.info("Voice message handshake sent to server");
    }

    private void handleLogout() {
        // Any recording still in progress is stopped and discarded rather than uploaded.
        stopRecording();
        this.incomingDownloads.clear();
        if (ClientConfig.localCacheEnabled()) {
            this.cache.clearAll();
        }
    }

    public void onVoiceConfig(VoiceConfigPacket packet) {
        this.serverConfig = packet;
        this.voiceEnabled = true;
        VoiceMessage.LOGGER.info("Voice message config received from server: max={}s sampleRate={} bitrate={} codec={}",
                packet.maxRecordingSeconds(), packet.sampleRate(), packet.bitrate(), packet.codec());
    }

    private void tick() {
        Minecraft mc = Minecraft.getInstance();
        // With no world loaded the key state is forgotten, and nothing else in tick runs.
        if (mc.player == null || mc.level == null) {
            keyWasDown = false;
            return;
        }

        // Every 600 ticks (30 s at 20 ticks per second) the cache is trimmed to the configured
        // size and, once the server's config has arrived, files older than its
        // serverCacheClearInterval are deleted: the server no longer holds those messages. The
        // counter does not advance outside a world.
        if (++tickCounter >= CACHE_CLEANUP_TICKS) {
            tickCounter = 0;
            if (ClientConfig.localCacheEnabled()) {
                this.cache.enforceMaxSize(ClientConfig.localCacheMaxBytes());
                if (serverConfig != null) {
                    this.cache.clearExpired(serverConfig.serverCacheClearInterval() * 1000L);
                }
            }
        }

        if (!voiceEnabled || serverConfig == null) {
            // Track the key state so a key held before voice is enabled does not start recording.
            keyWasDown = KeyBindings.RECORD.isDown();
            return;
        }

        boolean down = KeyBindings.RECORD.isDown();
        // Edge detection: only a change from up to down starts a recording, and only a change from
        // down to up sends it. Holding the key across ticks does nothing more.
        if (down && !keyWasDown) {
            startRecording();
        } else if (!down && keyWasDown) {
            stopRecordingAndSend();
        }
        keyWasDown = down;

        // Auto-cut at the server-configured maximum length.
        if (recording) {
            long elapsed = System.currentTimeMillis() - recordStartMillis;
            // Example: with maxRecordingSeconds 30, the first tick at or after 30000 ms sends the
            // clip. When the key is later released, stopRecordingAndSend returns at once because
            // recording is already false. A new recording needs a fresh press.
            if (elapsed >= serverConfig.maxRecordingSeconds() * 1000L) {
                stopRecordingAndSend();
            }
        }
    }

    /**
     * Does nothing when already recording. A recorder that fails to start shows the red no_mic
     * message and leaves all state unchanged.
     */
    private void startRecording() {
        if (this.recording) {
            return;
        }
        AudioRecorder rec = new AudioRecorder(serverConfig.sampleRate());
        if (!rec.start()) {
            sendSystemMessage(Component.translatable("chat.voicemessage.no_mic").withStyle(ChatFormatting.RED));
            return;
        }
        this.recorder = rec;
        this.recording = true;
        this.recordStartMillis = System.currentTimeMillis();
    }

    private void stopRecording() {
        if (!this.recording) {
            return;
        }
        // The fields are cleared before the recorder is stopped, so the manager counts as idle
        // even if stop misbehaves.
        AudioRecorder rec = this.recorder;
        this.recorder = null;
        this.recording = false;
        if (rec != null) {
            rec.stop();
        }
    }

    private void stopRecordingAndSend() {
        if (!this.recording) {
            return;
        }
        // Duration is wall-clock time from start to stop, not a count of captured samples.
        long durationMs = System.currentTimeMillis() - this.recordStartMillis;
        AudioRecorder rec = this.recorder;
        this.recorder = null;
        this.recording = false;
        if (rec == null) {
            return;
        }
        rec.stop();

        // Example: a 100 ms tap is stopped and thrown away with no message to the player.
        if (durationMs < MIN_RECORD_MS) {
            return;
        }

        // Everything the background job needs is read here on the client thread into locals, so a
        // later login or config change cannot alter a job that is already queued.
        byte[] pcm = rec.getPcm();
        int sampleRate = rec.getSampleRate();
        int bitrate = serverConfig.bitrate();
        String codecId = AudioCodecs.resolveForClient(serverConfig.codec());
        String senderName = Minecraft.getInstance().getUser().getName();

        audioExecutor.submit(() -> {
            try {
                // The config value is divided by 100, so a setting of 100 gives a factor of 1.0
                // and 50 gives 0.5.
                byte[] processed = AudioGain.applyGain(pcm, ClientConfig.microphoneVolume() / 100.0f);
                AudioCodec codec = AudioCodecs.byId(codecId);
                // Falls back to the default codec when the chosen id is unknown or cannot run
                // here.
                if (codec == null || !codec.isAvailable()) {
                    codec = AudioCodecs.defaultCodec();
                }
                byte[] encoded = codec.encode(processed, sampleRate, 1, 16, bitrate);
                // Each clip gets a fresh random UUID, which the server and later downloads use to
                // identify it.
                upload(UUID.randomUUID(), senderName, (int) durationMs, encoded);
            } catch (Throwable t) {
                VoiceMessage.LOGGER.error("Failed to encode voice message", t);
                sendSystemMessage(Component.translatable("chat.voicemessage.record_failed")
                        .withStyle(ChatFormatting.RED));
            }
        });
    }

    private void upload(UUID messageId, String senderName, int durationMs, byte[] encoded) {
        // Ceiling division. Example: 70000 bytes gives (70000 + 32767) / 32768 = 3 chunks of
        // 32768, 32768 and 4464 bytes. An empty array gives 0 chunks, and nothing is sent.
        int totalChunks = (encoded.length + CHUNK_SIZE - 1) / CHUNK_SIZE;
        for (int i = 0; i < totalChunks; i++) {
            int from = i * CHUNK_SIZE;
            int to = Math.min(from + CHUNK_SIZE, encoded.length);
            byte[] chunk = new byte[to - from];
            System.arraycopy(encoded, from, chunk, 0, chunk.length);
            VoiceUploadPacket packet = new VoiceUploadPacket(messageId, senderName, durationMs, i, totalChunks, chunk);
            // This method runs on an audio thread, so each packet is handed to the client thread
            // to send; every lambda captures its own packet.
            Minecraft.getInstance().execute(() -> PacketDistributor.sendToServer(packet));
        }
    }

    /**
     * The cache is consulted even when the local cache setting is off. On a miss, playback happens
     * later, when onVoiceData has received every chunk.
     */
    public void onPlayRequest(UUID messageId) {
        Optional<byte[]> cached = this.cache.load(messageId);
        if (cached.isPresent()) {
            playEncoded(messageId, cached.get());
            return;
        }
        sendSystemMessage(Component.translatable("chat.voicemessage.downloading").withStyle(ChatFormatting.GRAY));
        PacketDistributor.sendToServer(new VoiceDownloadPacket(messageId));
    }

    public void onVoiceData(VoiceDataPacket packet) {
        // The assembler is sized from the totalChunks of the first packet seen for this message.
        ChunkAssembler assembler = this.incomingDownloads.computeIfAbsent(packet.messageId(),
                id -> new ChunkAssembler(packet.totalChunks()));
        assembler.setChunk(packet.chunkIndex(), packet.data());
        if (assembler.isComplete()) {
            // Removed before assembling, so the map keeps only downloads that are still
            // incomplete.
            this.incomingDownloads.remove(packet.messageId());
            byte[] encoded = assembler.assemble();
            if (ClientConfig.localCacheEnabled()) {
                this.cache.save(packet.messageId(), encoded);
            }
            playEncoded(packet.messageId(), encoded);
        }
    }

    private void playEncoded(UUID messageId, byte[] encoded) {
        audioExecutor.submit(() -> {
            try {
                // The codec is detected from the bytes themselves, so cached clips decode without
                // relying on the current server config.
                AudioCodec codec = AudioCodecs.sniff(encoded);
                DecodedAudio decoded = codec.decode(encoded);
                // The "playing" notice is sent only after decoding succeeds, just before playback
                // starts.
                sendSystemMessage(Component.translatable("chat.voicemessage.playing").withStyle(ChatFormatting.GREEN));
                AudioPlayer.play(decoded);
            } catch (Throwable t) {
                VoiceMessage.LOGGER.error("Failed to play voice message {}", messageId, t);
                sendSystemMessage(Component.translatable("chat.voicemessage.play_failed")
                        .withStyle(ChatFormatting.RED));
            }
        });
    }

    public boolean isRecording() {
        return this.recording;
    }

    /** Remaining recording time in milliseconds, or 0 when not recording. */
    public long remainingMillis() {
        if (serverConfig == null || !recording) {
            return 0L;
        }
        long max = serverConfig.maxRecordingSeconds() * 1000L;
        long elapsed = System.currentTimeMillis() - recordStartMillis;
        return Math.max(0L, max - elapsed);
    }

    /** Fraction of the recording budget remaining, 0.0-1.0. */
    public float remainingFraction() {
        // Example: 17700 / 30000 = 0.59. Returns 0 when there is no config or the limit is not
        // positive, which avoids dividing by zero.
        long max = serverConfig == null ? 0L : serverConfig.maxRecordingSeconds() * 1000L;
        if (max <= 0L) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, (float) remainingMillis() / max));
    }

    /** Sends a message to the local player's chat on the client thread. */
    public static void sendSystemMessage(Component message) {
        // Callers include the audio pool threads, so the chat write is posted to the client
        // thread. The message is dropped if no player exists by then.
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            Player player = mc.player;
            if (player != null) {
                player.sendSystemMessage(message);
            }
        });
    }
}
