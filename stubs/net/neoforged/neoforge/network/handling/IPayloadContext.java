// Stand-in for NeoForge, which no registry here serves.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Runs the work on the receiving side's thread, on its next tick. */
    void enqueueWork(Runnable task);

    /** The sender's server player on the server; the local player on the client. */
    Player player();
}
