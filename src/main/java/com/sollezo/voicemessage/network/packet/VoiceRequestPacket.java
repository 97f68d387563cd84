/*
 * Sent by the server to give the client one voice message's UUID. Its handler schedules
 * ClientVoiceManager.onPlayRequest with that id through enqueueWork, so it runs on the client main
 * thread rather than the network thread.
 */
package com.sollezo.voicemessage.network.packet;

import com.sollezo.voicemessage.client.ClientVoiceManager;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record VoiceRequestPacket(UUID messageId) implements CustomPacketPayload {

    public static final Type<VoiceRequestPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("voicemessage", "voice_request"));

    public static final StreamCodec<ByteBuf, VoiceRequestPacket> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, VoiceRequestPacket::messageId,
                    VoiceRequestPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(VoiceRequestPacket packet, IPayloadContext context) {
        // Only the id is passed on, and the packet object itself is not handed over.
        context.enqueueWork(() -> ClientVoiceManager.INSTANCE.onPlayRequest(packet.messageId()));
    }
}
