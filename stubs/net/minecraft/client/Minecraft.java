// Stand-in for Minecraft's client, which no registry here serves; the stand-in game creates it.
package net.minecraft.client;

import java.io.File;

import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.entity.player.Player;

public class Minecraft extends BlockableEventLoop {
    private static Minecraft instance;

    public final File gameDirectory;
    /** The HUD font; a plain AWT font in the stand-in. */
    public final java.awt.Font font = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    /** The local player, null outside a world. */
    public volatile Player player;
    /** The client's world, null outside one; the stand-in only tells whether there is one. */
    public volatile Object level;
    private final User user;

    public Minecraft(File gameDirectory, User user) {
        this.gameDirectory = gameDirectory;
        this.user = user;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public User getUser() {
        return user;
    }
}
