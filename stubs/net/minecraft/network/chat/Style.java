// Stand-in for Minecraft's chat style, which no registry here serves.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Holds only colour, click and hover; Minecraft's Style also holds bold, italic and font.
 */
public record Style(ChatFormatting color, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null);

    public Style withColor(ChatFormatting color) {
        return new Style(color, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, clickEvent, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return new Style(color, clickEvent, hoverEvent);
    }
}
