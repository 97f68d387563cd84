/*
 * Carries five server settings from server to client, named like the ServerConfig accessors. The
 * handler hands the whole packet to ClientVoiceManager.onVoiceConfig on the main thread via
 * enqueueWork.
 */
package com.sollezo.voicemessage.network.packet;

import com.sollezo.voicemessage.client.ClientVoiceManager;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record VoiceConfigPacket(int maxRecordingSeconds, int sampleRate, int bitrate,
                                String codec, int serverCacheClearInterval) implements CustomPacketPayload {

    public static final Type<VoiceConfigPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("voicemessage", "voice_config"));

    /**
     * Fields are written and read in this order: four as VarInts and the codec name as a
     * length-prefixed UTF-8 string. Both sides use this one codec, so reordering the list changes
     * the wire format, and a peer built with the old order would misread the values.
     */
    public static final StreamCodec<ByteBuf, VoiceConfigPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, VoiceConfigPacket::maxRecordingSeconds,
                    ByteBufCodecs.VAR_INT, VoiceConfigPacket::sampleRate,
                    ByteBufCodecs.VAR_INT, VoiceConfigPacket::bitrate,
                    ByteBufCodecs.STRING_UTF8, VoiceConfigPacket::codec,
                    ByteBufCodecs.VAR_INT, VoiceConfigPacket::serverCacheClearInterval,
                    VoiceConfigPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(VoiceConfigPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ClientVoiceManager.INSTANCE.onVoiceConfig(packet));
    }
}
