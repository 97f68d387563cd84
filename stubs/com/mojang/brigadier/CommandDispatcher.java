// Stand-in for Brigadier, which no registry here serves: a command tree that runs a typed line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Returns nothing here, while Brigadier's register returns the built command node.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Runs one command line, without its slash, word by word down the registered tree. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> options = roots;
        ArgumentBuilder<S, ?> node = null;
        // Splitting on whitespace makes every argument one word with no quoting, unlike
        // Brigadier's reader; literals and arguments are tried in registration order.
        for (String word : input.trim().split("\\s+")) {
            node = match(options, word, arguments, input);
            options = node.getArguments();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S, ?> match(List<ArgumentBuilder<S, ?>> options, String word,
                                        Map<String, Object> arguments, String input) throws CommandSyntaxException {
        CommandSyntaxException error = null;
        for (ArgumentBuilder<S, ?> option : options) {
            if (option instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                return option;
            }
            if (option instanceof RequiredArgumentBuilder<?, ?> argument) {
                try {
                    arguments.put(argument.getName(), argument.getType().parse(word));
                    return option;
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
        }
        throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command: " + input);
    }
}
