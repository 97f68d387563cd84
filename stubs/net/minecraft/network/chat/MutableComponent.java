// Stand-in for Minecraft's chat components, which no registry here serves.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    /** Translation key to text with %s for each argument; the stand-in game loads it. */
    public static final Map<String, String> LANGUAGE = new ConcurrentHashMap<>();

    /** The translation key, or the text itself when args is null. */
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;

    MutableComponent(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting color) {
        style = style.withColor(color);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public String getString() {
        if (args == null) {
            return key;
        }
        Object[] shown = Arrays.stream(args).map(arg -> arg instanceof Component c ? c.getString() : arg).toArray();
        return String.format(LANGUAGE.getOrDefault(key, key), shown);
    }
}
