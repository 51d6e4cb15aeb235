// Stand-in for brigadier: the type of a command argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one argument value from the command text. */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
