/*
 * Carries the client's protocol version number to the server as a single VarInt. Its handler
 * defers to the main thread with enqueueWork, then passes the sending player and the version to
 * ServerVoiceManager.onHandshake.
 */
package com.sollezo.voicemessage.network.packet;

import com.sollezo.voicemessage.server.ServerVoiceManager;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record HandshakePacket(int protocolVersion) implements CustomPacketPayload {

    public static final Type<HandshakePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("voicemessage", "handshake"));

    public static final StreamCodec<ByteBuf, HandshakePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, HandshakePacket::protocolVersion,
                    HandshakePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(HandshakePacket packet, IPayloadContext context) {
        // The cast holds because this payload is registered with playToServer, so context.player()
        // is the server-side player who sent it.
        context.enqueueWork(() -> ServerVoiceManager.INSTANCE.onHandshake((ServerPlayer) context.player(), packet.protocolVersion()));
    }
}
