/*
 * Sent by the client to ask the server for one voice message by its UUID. The handler runs on the
 * main thread via enqueueWork and gives ServerVoiceManager.onDownloadRequest the requesting player
 * and the id.
 */
package com.sollezo.voicemessage.network.packet;

import com.sollezo.voicemessage.server.ServerVoiceManager;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record VoiceDownloadPacket(UUID messageId) implements CustomPacketPayload {

    public static final Type<VoiceDownloadPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("voicemessage", "voice_download"));

    /**
     * The only field is the 16-byte UUID, so the payload has a fixed size.
     */
    public static final StreamCodec<ByteBuf, VoiceDownloadPacket> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, VoiceDownloadPacket::messageId,
                    VoiceDownloadPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(VoiceDownloadPacket packet, IPayloadContext context) {
        // The cast is valid because the payload is registered server-bound only.
        context.enqueueWork(() -> ServerVoiceManager.INSTANCE.onDownloadRequest((ServerPlayer) context.player(), packet.messageId()));
    }
}
