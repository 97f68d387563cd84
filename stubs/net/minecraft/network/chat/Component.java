// Stand-in for Minecraft's chat components, which no registry here serves.
package net.minecraft.network.chat;

public interface Component {
    /** The text, translated through the loaded language. */
    String getString();

    Style getStyle();

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }
}
