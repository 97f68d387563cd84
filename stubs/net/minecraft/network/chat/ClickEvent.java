// Stand-in for Minecraft's chat click event, which no registry here serves.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action {
        RUN_COMMAND
    }
}
