// Stand-in for brigadier: a command that could not be parsed or run, with the position of the error.
package com.mojang.brigadier.exceptions;

/** A command error; the message ends with the input up to the error position, as brigadier writes it. */
public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;

    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, then " at position N: " and up to ten characters of input before the error, then "<--[HERE]". */
    @Override
    public String getMessage() {
        // Null input or negative cursor throws here; brigadier then gives the bare message.
        int end = Math.min(input.length(), cursor);
        StringBuilder context = new StringBuilder();
        if (end > CONTEXT_AMOUNT) {
            context.append("...");
        }
        context.append(input, Math.max(0, end - CONTEXT_AMOUNT), end).append("<--[HERE]");
        return super.getMessage() + " at position " + cursor + ": " + context;
    }
}
