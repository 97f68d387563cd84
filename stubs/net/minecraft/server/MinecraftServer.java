// Stand-in for Minecraft's integrated server, which no registry here serves; the stand-in game runs it.
package net.minecraft.server;

import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;

public class MinecraftServer extends BlockableEventLoop {
    private final PlayerList playerList = new PlayerList();

    public PlayerList getPlayerList() {
        return playerList;
    }
}
