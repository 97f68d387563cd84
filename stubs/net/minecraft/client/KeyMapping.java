// Stand-in for Minecraft, which no registry here serves: a key binding whose state the stand-in game sets.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private final String name;
    private final int keyCode;
    private final String category;
    private volatile boolean down;

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
    }

    /**
     * Gives the bare flag, unlike NeoForge's KeyMapping, which also requires its conflict context
     * to be active; this constructor drops that context.
     */
    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public String getName() {
        return name;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public String getCategory() {
        return category;
    }
}
