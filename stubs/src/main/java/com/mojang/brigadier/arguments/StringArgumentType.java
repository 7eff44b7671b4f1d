// Stand-in for Brigadier's StringArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean allowQuoted;

    private StringArgumentType(boolean allowQuoted) {
        this.allowQuoted = allowQuoted;
    }

    public static StringArgumentType word() { return new StringArgumentType(false); }
    public static StringArgumentType string() { return new StringArgumentType(true); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String value = allowQuoted ? reader.readString() : reader.readUnquotedString();
        // An empty word throws here, while Brigadier's word type returns the empty string.
        if (value.isEmpty() && !allowQuoted) throw new CommandSyntaxException("Expected word");
        return value;
    }
}
