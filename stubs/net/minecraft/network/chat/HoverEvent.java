// Stand-in for Minecraft's chat hover event, which no registry here serves.
package net.minecraft.network.chat;

public record HoverEvent(Action action, Component value) {
    public enum Action {
        SHOW_TEXT
    }
}
