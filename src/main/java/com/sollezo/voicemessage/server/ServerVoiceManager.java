/*
 * Keeps the server's voice-message state: it takes chunked uploads from players, assembles them,
 * stores the audio by message id, announces a clickable chat line, and streams stored audio back
 * in chunks on request. Players must handshake first, since uploads, downloads and play requests
 * from players not recorded in handshakenPlayers are ignored. Sending is gated by the SEND
 * permission and a rolling five-minute limit that counts finished sends plus uploads still in
 * progress. A periodic tick prunes old messages, stale uploads, send history and rejected ids.
 * Every handler returns early until init supplies a server and after shutdown clears it.
 */
package com.sollezo.voicemessage.server;

import com.mojang.brigadier.CommandDispatcher;
import com.sollezo.voicemessage.VoiceMessage;
import com.sollezo.voicemessage.config.ServerConfig;
import com.sollezo.voicemessage.network.ChunkAssembler;
import com.sollezo.voicemessage.network.packet.VoiceConfigPacket;
import com.sollezo.voicemessage.network.packet.VoiceDataPacket;
import com.sollezo.voicemessage.network.packet.VoiceRequestPacket;
import com.sollezo.voicemessage.network.packet.VoiceUploadPacket;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-authoritative voice-message state.
 */
public final class ServerVoiceManager {

    /**
     * Single shared instance, and every map below belongs to it.
     */
    public static final ServerVoiceManager INSTANCE = new ServerVoiceManager();

    /**
     * Outgoing audio is cut into 32 KiB packets, so 70,000 bytes go out as 32,768, 32,768 and
     * 4,464.
     */
    private static final int CHUNK_SIZE = 32 * 1024;
    /** Rolling window for the per-player voice-message send rate limit. */
    private static final long RATE_WINDOW_MS = 5 * 60_000L;
    /** How long a rejected upload id is remembered so its remaining chunks are dropped silently. */
    private static final long REJECTED_REMEMBER_MS = 60_000L;

    /**
     * Assembled audio keyed by message id; tick drops entries whose storage time is older than the
     * cache interval.
     */
    private final Map<UUID, VoiceMessageEntry> messages = new HashMap<>();
    /**
     * Uploads still collecting chunks, keyed by message id; an entry leaves on completion or when
     * tick finds it older than the cache interval.
     */
    private final Map<UUID, PendingUpload> pendingUploads = new HashMap<>();
    /**
     * Only the presence of a key is checked; the stored time is not read here.
     */
    private final Map<UUID, Long> handshakenPlayers = new HashMap<>();
    /** Per-player send timestamps (ms) within the rolling rate-limit window. */
    private final Map<UUID, ArrayDeque<Long>> sendHistory = new HashMap<>();
    /** Upload ids whose first chunk was rejected -- subsequent chunks are dropped, not erroring. */
    private final Map<UUID, Long> rejectedMessages = new HashMap<>();

    private MinecraftServer server;
    /**
     * Ticks since the last prune; reset to zero each time a prune runs.
     */
    private int tickCounter;

    private ServerVoiceManager() {
    }

    /**
     * Clearing every map keeps messages, uploads and limits from a previous server out of the new
     * one.
     */
    public void init(MinecraftServer server) {
        this.server = server;
        messages.clear();
        pendingUploads.clear();
        handshakenPlayers.clear();
        sendHistory.clear();
        rejectedMessages.clear();
        VoiceMessage.LOGGER.info("VoiceMessage server manager initialised");
    }

    /**
     * Setting server to null makes every handler and tick return early afterwards.
     */
    public void shutdown() {
        messages.clear();
        pendingUploads.clear();
        handshakenPlayers.clear();
        sendHistory.clear();
        rejectedMessages.clear();
        this.server = null;
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        INSTANCE.tick();
    }

    private void tick() {
        if (server == null) {
            return;
        }
        // The same interval is a tick count for how often to prune and a number of seconds for how
        // old an entry may be, so 600 means pruning every 600 ticks and dropping anything older
        // than 600 seconds.
        int interval = ServerConfig.serverCacheClearInterval();
        // An interval of zero or less never stops this check, so pruning then runs every tick.
        if (++tickCounter < interval) {
            return;
        }
        tickCounter = 0;
        long cutoff = System.currentTimeMillis() - interval * 1000L;
        messages.entrySet().removeIf(entry -> entry.getValue().timestamp() < cutoff);
        pendingUploads.entrySet().removeIf(entry -> entry.getValue().createdAt < cutoff);
        long now = System.currentTimeMillis();
        // Timestamps older than the rate window are dropped, and a player whose deque becomes
        // empty loses the entry entirely.
        sendHistory.entrySet().removeIf(entry -> {
            entry.getValue().removeIf(stamp -> stamp < now - RATE_WINDOW_MS);
            return entry.getValue().isEmpty();
        });
        // Rejected ids are forgotten after 60 s, so a late chunk after that would start a new
        // upload check.
        rejectedMessages.entrySet().removeIf(entry -> now - entry.getValue() > REJECTED_REMEMBER_MS);
    }

    public void onHandshake(ServerPlayer player, int clientProtocolVersion) {
        if (player == null || server == null) {
            return;
        }
        handshakenPlayers.put(player.getUUID(), System.currentTimeMillis());
        VoiceConfigPacket config = new VoiceConfigPacket(
                ServerConfig.maxRecordingSeconds(),
                ServerConfig.sampleRate(),
                ServerConfig.bitrate(),
                ServerConfig.codec(),
                ServerConfig.serverCacheClearInterval()
        );
        PacketDistributor.sendToPlayer(player, config);
        VoiceMessage.LOGGER.debug("Sent voice config to player {}", player.getName().getString());
    }

    /**
     * Whichever chunk of an id arrives first opens the upload, so permission and rate limit are
     * checked once per message, not per chunk.
     */
    public void onVoiceUpload(ServerPlayer sender, VoiceUploadPacket packet) {
        if (sender == null || server == null) {
            return;
        }
        if (!handshakenPlayers.containsKey(sender.getUUID())) {
            return;
        }
        // Checked before the pending lookup so chunks of a rejected id never create an upload or
        // repeat the error message.
        if (rejectedMessages.containsKey(packet.messageId())) {
            // Drop the remaining chunks of a rejected upload quietly.
            return;
        }
        PendingUpload pending = pendingUploads.get(packet.messageId());
        if (pending == null) {
            if (!VoiceMessagePermissions.has(sender, VoiceMessagePermissions.SEND)) {
                rejectedMessages.put(packet.messageId(), System.currentTimeMillis());
                sender.sendSystemMessage(Component.translatable("chat.voicemessage.no_permission.send")
                        .withStyle(ChatFormatting.RED));
                return;
            }
            if (isRateLimited(sender.getUUID())) {
                rejectedMessages.put(packet.messageId(), System.currentTimeMillis());
                long waitMs = cooldownMillis(sender.getUUID());
                sender.sendSystemMessage(Component.translatable("chat.voicemessage.cooldown",
                                ServerConfig.maxVoiceMessagesPer5Minutes(), formatCooldown(waitMs))
                        .withStyle(ChatFormatting.RED));
                return;
            }
            pending = new PendingUpload(packet.totalChunks());
            pending.owner = sender.getUUID();
            pending.createdAt = System.currentTimeMillis();
            pendingUploads.put(packet.messageId(), pending);
        } else if (!sender.getUUID().equals(pending.owner)) {
            return;
        }
        // Sender name and duration come only from chunk 0; if it never arrives, the name stays
        // empty and the duration zero.
        if (packet.chunkIndex() == 0) {
            pending.senderName = sender.getName().getString();
            pending.durationMs = packet.durationMs();
        }
        pending.setChunk(packet.chunkIndex(), packet.data());

        // Removing the upload from pendingUploads before recordSend keeps the rate-limit sum from
        // counting this message twice.
        if (pending.isComplete()) {
            pendingUploads.remove(packet.messageId());
            byte[] assembled = pending.assemble();
            recordSend(sender.getUUID());
            messages.put(packet.messageId(), new VoiceMessageEntry(
                    assembled, pending.senderName, pending.durationMs, System.currentTimeMillis()));
            broadcastChatMessage(sender, packet.messageId(), pending.senderName, pending.durationMs);
            VoiceMessage.LOGGER.debug("Stored voice message {} from {} ({} bytes)",
                    packet.messageId(), pending.senderName, assembled.length);
        }
    }

    /**
     * The click runs the play command with this id; the sender sees the line regardless of
     * RECEIVE, others only with it.
     */
    private void broadcastChatMessage(ServerPlayer sender, UUID messageId, String senderName, int durationMs) {
        MutableComponent message = Component.translatable("chat.voicemessage.recorded",
                        senderName, formatDuration(durationMs))
                .withStyle(ChatFormatting.GREEN)
                .withStyle(style -> style
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                        "/voicemessage play " + messageId))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.translatable("chat.voicemessage.click_to_play"))));
        // Read into a local once so the null check and the player loop use the same server.
        MinecraftServer current = server;
        if (current == null) {
            return;
        }
        UUID senderId = sender.getUUID();
        for (ServerPlayer target : current.getPlayerList().getPlayers()) {
            if (target.getUUID().equals(senderId)
                    || VoiceMessagePermissions.has(target, VoiceMessagePermissions.RECEIVE)) {
                target.sendSystemMessage(message);
            }
        }
    }

    /**
     * Counts sends still inside the window plus this player's open uploads; with a limit of 3, two
     * recent sends and one open upload give 3, so a new upload is refused. A limit of zero or less
     * turns the check off.
     */
    private boolean isRateLimited(UUID playerId) {
        int max = ServerConfig.maxVoiceMessagesPer5Minutes();
        if (max <= 0) {
            return false;
        }
        ArrayDeque<Long> history = sendHistory.computeIfAbsent(playerId, id -> new ArrayDeque<>());
        long now = System.currentTimeMillis();
        while (!history.isEmpty() && history.peekFirst() < now - RATE_WINDOW_MS) {
            history.pollFirst();
        }
        return history.size() + pendingCount(playerId) >= max;
    }

    private int pendingCount(UUID playerId) {
        int count = 0;
        for (PendingUpload upload : pendingUploads.values()) {
            if (playerId.equals(upload.owner)) {
                count++;
            }
        }
        return count;
    }

    private void recordSend(UUID playerId) {
        sendHistory.computeIfAbsent(playerId, id -> new ArrayDeque<>()).addLast(System.currentTimeMillis());
    }

    /**
     * Time until the oldest send leaves the window: with the oldest four minutes ago, 300,000
     * minus 240,000 gives 60,000 ms.
     */
    private long cooldownMillis(UUID playerId) {
        int max = ServerConfig.maxVoiceMessagesPer5Minutes();
        if (max <= 0) {
            return 0L;
        }
        ArrayDeque<Long> history = sendHistory.get(playerId);
        // A player with no recorded history gets zero here even if open uploads fill the limit.
        if (history == null) {
            return 0L;
        }
        long now = System.currentTimeMillis();
        while (!history.isEmpty() && history.peekFirst() < now - RATE_WINDOW_MS) {
            history.pollFirst();
        }
        if (history.size() + pendingCount(playerId) < max) {
            return 0L;
        }
        // With no send left in the window, pending uploads alone fill the limit: each holds its slot
        // for a whole window once it finishes.
        return history.isEmpty() ? RATE_WINDOW_MS : Math.max(0L, history.peekFirst() + RATE_WINDOW_MS - now);
    }

    /**
     * Rounds up to whole seconds, so 999 ms shows as "1s" and 61,001 ms becomes 62 s, shown as "1m
     * 2s".
     */
    private static String formatCooldown(long millis) {
        long totalSeconds = Math.max(0L, (millis + 999L) / 1000L);
        if (totalSeconds < 60L) {
            return totalSeconds + "s";
        }
        return (totalSeconds / 60L) + "m " + (totalSeconds % 60L) + "s";
    }

    /**
     * Checks permission, then that the message is still stored, then the handshake; it only sends
     * the id to the client, and audio goes out solely through onDownloadRequest.
     */
    public void onPlayCommand(ServerPlayer player, UUID messageId) {
        if (player == null || server == null) {
            return;
        }
        if (!VoiceMessagePermissions.has(player, VoiceMessagePermissions.RECEIVE)) {
            player.sendSystemMessage(Component.translatable("chat.voicemessage.no_permission.receive")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (!messages.containsKey(messageId)) {
            player.sendSystemMessage(Component.translatable("chat.voicemessage.expired")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // A player who never handshook gets no packet and no chat message.
        if (!handshakenPlayers.containsKey(player.getUUID())) {
            return;
        }
        PacketDistributor.sendToPlayer(player, new VoiceRequestPacket(messageId));
    }

    /**
     * Repeats the permission and expiry checks because a download request can arrive without going
     * through the play command.
     */
    public void onDownloadRequest(ServerPlayer requester, UUID messageId) {
        if (requester == null || server == null) {
            return;
        }
        if (!handshakenPlayers.containsKey(requester.getUUID())) {
            return;
        }
        if (!VoiceMessagePermissions.has(requester, VoiceMessagePermissions.RECEIVE)) {
            requester.sendSystemMessage(Component.translatable("chat.voicemessage.no_permission.receive")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        VoiceMessageEntry entry = messages.get(messageId);
        if (entry == null) {
            requester.sendSystemMessage(Component.translatable("chat.voicemessage.expired")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        sendData(requester, messageId, entry.data());
    }

    private void sendData(ServerPlayer player, UUID messageId, byte[] data) {
        // Ceiling division; empty data gives zero chunks, so no packet is sent.
        int totalChunks = (data.length + CHUNK_SIZE - 1) / CHUNK_SIZE;
        for (int i = 0; i < totalChunks; i++) {
            int start = i * CHUNK_SIZE;
            int end = Math.min(start + CHUNK_SIZE, data.length);
            byte[] chunk = new byte[end - start];
            System.arraycopy(data, start, chunk, 0, chunk.length);
            PacketDistributor.sendToPlayer(player, new VoiceDataPacket(messageId, i, totalChunks, chunk));
        }
    }

    /**
     * The command does nothing for non-player sources and reports success in every case.
     */
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("voicemessage")
                .then(Commands.literal("play")
                        .then(Commands.argument("message", UuidArgument.uuid())
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayer();
                                    if (player != null) {
                                        onPlayCommand(player, UuidArgument.getUuid(context, "message"));
                                    }
                                    return 1;
                                }))));
    }

    /**
     * Truncates to whole seconds, so 1,999 ms shows as "1s".
     */
    private static String formatDuration(int durationMs) {
        return Math.max(0, durationMs / 1000) + "s";
    }

    /**
     * The timestamp is the storage time that tick compares against the cache cutoff.
     */
    private record VoiceMessageEntry(byte[] data, String senderName, int durationMs, long timestamp) {
    }

    /**
     * Wraps a ChunkAssembler sized from the first chunk's total; onVoiceUpload sets owner and
     * createdAt right after construction.
     */
    private static final class PendingUpload {
        private final ChunkAssembler assembler;
        private String senderName = "";
        private int durationMs;
        private UUID owner;
        private long createdAt;

        PendingUpload(int totalChunks) {
            this.assembler = new ChunkAssembler(totalChunks);
        }

        void setChunk(int index, byte[] data) {
            assembler.setChunk(index, data);
        }

        boolean isComplete() {
            return assembler.isComplete();
        }

        byte[] assemble() {
            return assembler.assemble();
        }
    }
}
