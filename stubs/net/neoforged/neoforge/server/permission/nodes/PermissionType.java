// Stand-in for NeoForge, which no registry here serves.
package net.neoforged.neoforge.server.permission.nodes;

public final class PermissionType<T> {
}
