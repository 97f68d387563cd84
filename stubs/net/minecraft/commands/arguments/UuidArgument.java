// Stand-in for Minecraft, which no registry here serves: a UUID command argument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;

public class UuidArgument implements ArgumentType<UUID> {
    public static UuidArgument uuid() {
        return new UuidArgument();
    }

    public static UUID getUuid(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, UUID.class);
    }

    /**
     * Takes the whole word at once, unlike Brigadier, whose parse reads from a StringReader.
     */
    @Override
    public UUID parse(String word) throws CommandSyntaxException {
        try {
            return UUID.fromString(word);
        } catch (IllegalArgumentException e) {
            throw new CommandSyntaxException("Invalid UUID: " + word);
        }
    }
}
