/*
 * Registers the mod's six custom payloads with NeoForge under protocol version "1". Three are sent
 * by the client to the server (handshake, upload, download request) and three by the server to the
 * client (config, play request, audio data). Each registration pairs a payload's TYPE id, its
 * STREAM_CODEC and its static handle method, so adding a payload means adding a matching call
 * here.
 */
package com.sollezo.voicemessage.network;

import com.sollezo.voicemessage.VoiceMessage;
import com.sollezo.voicemessage.network.packet.HandshakePacket;
import com.sollezo.voicemessage.network.packet.VoiceConfigPacket;
import com.sollezo.voicemessage.network.packet.VoiceDataPacket;
import com.sollezo.voicemessage.network.packet.VoiceDownloadPacket;
import com.sollezo.voicemessage.network.packet.VoiceRequestPacket;
import com.sollezo.voicemessage.network.packet.VoiceUploadPacket;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class VoiceMessageNetwork {

    /** NeoForge protocol version of the voice message payloads. */
    public static final String PROTOCOL_VERSION = "1";

    private VoiceMessageNetwork() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // optional() lets a connection proceed when the other side does not have these payloads
        // registered, instead of refusing it.
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION).optional();

        // Payloads registered with playToServer are handled on the server, which is why their
        // handlers cast the sender to ServerPlayer.
        registrar.playToServer(
                HandshakePacket.TYPE,
                HandshakePacket.STREAM_CODEC,
                HandshakePacket::handle);

        registrar.playToClient(
                VoiceConfigPacket.TYPE,
                VoiceConfigPacket.STREAM_CODEC,
                VoiceConfigPacket::handle);

        registrar.playToServer(
                VoiceUploadPacket.TYPE,
                VoiceUploadPacket.STREAM_CODEC,
                VoiceUploadPacket::handle);

        registrar.playToClient(
                VoiceRequestPacket.TYPE,
                VoiceRequestPacket.STREAM_CODEC,
                VoiceRequestPacket::handle);

        registrar.playToServer(
                VoiceDownloadPacket.TYPE,
                VoiceDownloadPacket.STREAM_CODEC,
                VoiceDownloadPacket::handle);

        registrar.playToClient(
                VoiceDataPacket.TYPE,
                VoiceDataPacket.STREAM_CODEC,
                VoiceDataPacket::handle);

        VoiceMessage.LOGGER.info("VoiceMessage network payloads registered (protocol {})", PROTOCOL_VERSION);
    }
}
