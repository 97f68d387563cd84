/*
 * Carries one chunk of a voice message's encoded audio from server to client: the message id,
 * chunk index, total chunk count and the bytes. The handler forwards each chunk to
 * ClientVoiceManager.onVoiceData on the main thread. The index and total match the parameters of
 * the ChunkAssembler constructor and setChunk in this package.
 */
package com.sollezo.voicemessage.network.packet;

import com.sollezo.voicemessage.client.ClientVoiceManager;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record VoiceDataPacket(UUID messageId, int chunkIndex, int totalChunks,
                              byte[] data) implements CustomPacketPayload {

    public static final Type<VoiceDataPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("voicemessage", "voice_data"));

    /**
     * The UUID codec writes 16 bytes, and BYTE_ARRAY prefixes the chunk bytes with their VarInt
     * length.
     */
    public static final StreamCodec<ByteBuf, VoiceDataPacket> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, VoiceDataPacket::messageId,
                    ByteBufCodecs.VAR_INT, VoiceDataPacket::chunkIndex,
                    ByteBufCodecs.VAR_INT, VoiceDataPacket::totalChunks,
                    ByteBufCodecs.BYTE_ARRAY, VoiceDataPacket::data,
                    VoiceDataPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(VoiceDataPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ClientVoiceManager.INSTANCE.onVoiceData(packet));
    }
}
