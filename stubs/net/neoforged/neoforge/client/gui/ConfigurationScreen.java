// Stand-in for NeoForge, which no registry here serves: lists a mod's config entries and values.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final ModContainer container;

    /**
     * The parent is ignored here; NeoForge's screen returns to it when closed.
     */
    public ConfigurationScreen(ModContainer container, Screen parent) {
        this.container = container;
    }

    @Override
    public List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (ModConfig config : container.getConfigs()) {
            for (ModConfigSpec.ConfigValue<?> value : config.getSpec().getValues()) {
                lines.add(config.getFileName() + ": " + value.getPath() + " = " + value.get());
            }
        }
        return lines;
    }
}
