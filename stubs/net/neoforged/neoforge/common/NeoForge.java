// Stand-in for NeoForge, which no registry here serves. The bus itself is the real net.neoforged:bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /** The game bus: server lifecycle, ticks, commands, permissions, client login and rendering. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
