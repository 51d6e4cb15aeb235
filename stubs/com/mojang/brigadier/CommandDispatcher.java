// Stand-in for brigadier: parses a command line through the registered tree and runs the matched command.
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
import org.jetbrains.annotations.Nullable;

/**
 * The command tree. Words are separated by single spaces; at each node a literal child matching the next word is
 * taken, else the argument children are tried; children whose requirement fails for the source are skipped.
 */
public class CommandDispatcher<S> {
    private static final char ARGUMENT_SEPARATOR = ' ';
    private static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Parses {@code input} and runs its command; unknown, incomplete or invalid input throws. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(null, roots, input, 0, source, new HashMap<>());
        if (parse.cursor() < input.length()) {
            if (parse.errors().size() == 1) {
                throw parse.errors().get(0);
            }
            throw new CommandSyntaxException(UNKNOWN_COMMAND, input, parse.cursor());
        }
        Command<S> command = parse.node() == null ? null : parse.node().getCommand();
        if (command == null) {
            throw new CommandSyntaxException(UNKNOWN_COMMAND, input, parse.cursor());
        }
        return command.run(new CommandContext<>(source, parse.arguments()));
    }

    /** How far the input was read, the last node reached, the arguments read and the errors of the failed children. */
    private record Parse<S>(@Nullable ArgumentBuilder<S, ?> node, int cursor, Map<String, Object> arguments,
                            List<CommandSyntaxException> errors) {
    }

    private Parse<S> parseNodes(@Nullable ArgumentBuilder<S, ?> node, List<ArgumentBuilder<S, ?>> children, String input,
                                int cursor, S source, Map<String, Object> arguments) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parse<S> best = null;
        for (ArgumentBuilder<S, ?> child : relevantChildren(children, input, cursor)) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            StringReader reader = new StringReader(input);
            reader.setCursor(cursor);
            Map<String, Object> childArguments = new HashMap<>(arguments);
            try {
                parseChild(child, reader, childArguments);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR) {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            input, reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            Parse<S> result;
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, child.getArguments(), input, reader.getCursor(), source, childArguments);
            } else {
                result = new Parse<>(child, reader.getCursor(), childArguments, List.of());
            }
            if (best == null || isBetter(result, best, input.length())) {
                best = result;
            }
        }
        return best != null ? best : new Parse<>(node, cursor, arguments, errors);
    }

    /** The literal child named by the next word if there is one, else every argument child. */
    private List<ArgumentBuilder<S, ?>> relevantChildren(List<ArgumentBuilder<S, ?>> children, String input, int cursor) {
        int end = input.indexOf(ARGUMENT_SEPARATOR, cursor);
        String word = input.substring(cursor, end < 0 ? input.length() : end);
        List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                return List.of(child);
            }
            if (child instanceof RequiredArgumentBuilder<?, ?>) {
                arguments.add(child);
            }
        }
        return arguments;
    }

    private static void parseChild(ArgumentBuilder<?, ?> child, StringReader reader, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (child instanceof LiteralArgumentBuilder<?> literal) {
            String text = literal.getLiteral();
            int end = reader.getCursor() + text.length();
            if (!reader.getString().startsWith(text, reader.getCursor())
                    || end < reader.getString().length() && reader.getString().charAt(end) != ARGUMENT_SEPARATOR) {
                throw new CommandSyntaxException("Expected literal " + text, reader.getString(), reader.getCursor());
            }
            reader.setCursor(end);
        } else if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
            arguments.put(argument.getName(), argument.getType().parse(reader));
        }
    }

    /** A parse that read all input beats one that did not; then one without errors wins. */
    private static boolean isBetter(Parse<?> candidate, Parse<?> best, int length) {
        boolean candidateDone = candidate.cursor() >= length;
        boolean bestDone = best.cursor() >= length;
        if (candidateDone != bestDone) {
            return candidateDone;
        }
        return candidate.errors().isEmpty() && !best.errors().isEmpty();
    }
}
