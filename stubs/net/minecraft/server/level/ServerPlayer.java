// Stand-in for Minecraft's server-side player, which no registry here serves.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(String name) {
        super(name);
    }
}
