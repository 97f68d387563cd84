// Stand-in for Minecraft, which no registry here serves: a screen the stand-in game prints.
package net.minecraft.client.gui.screens;

import java.util.List;

public class Screen {
    /** What the screen shows, one line an entry. */
    public List<String> lines() {
        return List.of();
    }
}
