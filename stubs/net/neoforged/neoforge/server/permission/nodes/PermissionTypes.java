// Stand-in for NeoForge, which no registry here serves.
package net.neoforged.neoforge.server.permission.nodes;

public final class PermissionTypes {
    public static final PermissionType<Boolean> BOOLEAN = new PermissionType<>();

    private PermissionTypes() {
    }
}
