/*
 * Declares the send and receive permission nodes, adds them when NeoForge gathers nodes, and
 * answers the checks made by ServerVoiceManager. Both nodes default to true for every player, and
 * a failed lookup also grants access.
 */
package com.sollezo.voicemessage.server;

import com.sollezo.voicemessage.VoiceMessage;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

/** NeoForge permission nodes for send/receive, with defaults that allow everyone. */
public final class VoiceMessagePermissions {

    public static final PermissionNode<Boolean> SEND = new PermissionNode<>(
            "voicemessage", "send", PermissionTypes.BOOLEAN,
            (player, uuid, context) -> true);

    public static final PermissionNode<Boolean> RECEIVE = new PermissionNode<>(
            "voicemessage", "receive", PermissionTypes.BOOLEAN,
            (player, uuid, context) -> true);

    private VoiceMessagePermissions() {
    }

    public static void registerNodes(PermissionGatherEvent.Nodes event) {
        event.addNodes(SEND, RECEIVE);
        VoiceMessage.LOGGER.info("Registered VoiceMessage permission nodes");
    }

    /**
     * A RuntimeException from the permission lookup is logged at debug level and treated as
     * granted, matching the nodes' default.
     */
    public static boolean has(ServerPlayer player, PermissionNode<Boolean> node) {
        try {
            return PermissionAPI.getPermission(player, node);
        } catch (RuntimeException e) {
            VoiceMessage.LOGGER.debug("Permission query failed for {}; granting by default", node.getNodeName(), e);
            return true;
        }
    }
}
