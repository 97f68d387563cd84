// Stand-in for NeoForge's permission API, which no registry here serves.
package net.neoforged.neoforge.server.permission;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public final class PermissionAPI {
    private static final Set<PermissionNode<?>> NODES = ConcurrentHashMap.newKeySet();
    /** Values set for a player (by the stand-in game's perm command), by player id and node name. */
    private static final Map<String, Object> SET = new ConcurrentHashMap<>();

    private PermissionAPI() {
    }

    /** Gathers the nodes that mods register; the server calls this as it starts. */
    public static void initializePermissionAPI() {
        NODES.addAll(NeoForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes()).getNodes());
    }

    public static Collection<PermissionNode<?>> getRegisteredNodes() {
        return NODES;
    }

    public static <T> void setPermission(UUID player, PermissionNode<T> node, T value) {
        SET.put(player + "/" + node.getNodeName(), value);
    }

    /** The value set for the player, else the node's default. Unregistered nodes are refused. */
    @SuppressWarnings("unchecked")
    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node) {
        if (!NODES.contains(node)) {
            throw new IllegalStateException("Permission node " + node.getNodeName() + " is not registered");
        }
        Object value = SET.get(player.getUUID() + "/" + node.getNodeName());
        return value != null ? (T) value : node.getDefaultResolver().resolve(player, player.getUUID());
    }
}
