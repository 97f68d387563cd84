// Stand-in for NeoForge, which no registry here serves.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
}
