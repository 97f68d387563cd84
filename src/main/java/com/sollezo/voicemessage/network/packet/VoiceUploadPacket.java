/*
 * Carries one chunk of a recorded voice message from client to server, together with the message
 * id, the sender name as text, the duration in milliseconds, and the chunk's index among
 * totalChunks. The handler gives the whole packet and the sending ServerPlayer to
 * ServerVoiceManager.onVoiceUpload on the main thread.
 */
package com.sollezo.voicemessage.network.packet;

import com.sollezo.voicemessage.server.ServerVoiceManager;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record VoiceUploadPacket(UUID messageId, String senderName, int durationMs,
                                int chunkIndex, int totalChunks,
                                byte[] data) implements CustomPacketPayload {

    public static final Type<VoiceUploadPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("voicemessage", "voice_upload"));

    /**
     * The six fields have a fixed wire order. Every chunk repeats the id, name and duration, so
     * the server receives the metadata with each chunk it gets.
     */
    public static final StreamCodec<ByteBuf, VoiceUploadPacket> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, VoiceUploadPacket::messageId,
                    ByteBufCodecs.STRING_UTF8, VoiceUploadPacket::senderName,
                    ByteBufCodecs.VAR_INT, VoiceUploadPacket::durationMs,
                    ByteBufCodecs.VAR_INT, VoiceUploadPacket::chunkIndex,
                    ByteBufCodecs.VAR_INT, VoiceUploadPacket::totalChunks,
                    ByteBufCodecs.BYTE_ARRAY, VoiceUploadPacket::data,
                    VoiceUploadPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(VoiceUploadPacket packet, IPayloadContext context) {
        // The cast relies on the playToServer registration. The name inside the packet is text
        // sent by the client, separate from the player object passed alongside it.
        context.enqueueWork(() -> ServerVoiceManager.INSTANCE.onVoiceUpload((ServerPlayer) context.player(), packet));
    }
}
