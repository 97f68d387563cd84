// Stand-in for NeoForge, which no registry here serves.
package net.neoforged.neoforge.server.permission.events;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public abstract class PermissionGatherEvent extends Event {
    public static class Nodes extends PermissionGatherEvent {
        private final List<PermissionNode<?>> nodes = new ArrayList<>();

        /**
         * Duplicates are simply added here; NeoForge's event throws when the same node is added
         * twice.
         */
        public void addNodes(PermissionNode<?>... nodes) {
            this.nodes.addAll(List.of(nodes));
        }

        public Collection<PermissionNode<?>> getNodes() {
            return nodes;
        }
    }
}
