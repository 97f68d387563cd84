// Stand-in for Minecraft, which no registry here serves: a player whose chat the stand-in game prints.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;

public class Player {
    private final String name;

    public Player(String name) {
        this.name = name;
    }

    public UUID getUUID() {
        return UUIDUtil.createOfflinePlayerUUID(name);
    }

    public Component getName() {
        return Component.literal(name);
    }

    public void sendSystemMessage(Component message) {
        Main.chat(this, message);
    }
}
