// Stand-in for Brigadier's CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";

    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Returns nothing, unlike Brigadier, whose register returns the built literal node; a literal
     * already registered under the same text gets the new children and command added to it.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        for (ArgumentBuilder<S, ?> existing : root.getArguments()) {
            if (existing instanceof LiteralArgumentBuilder<?> lit && lit.getLiteral().equals(command.getLiteral())) {
                @SuppressWarnings("unchecked") LiteralArgumentBuilder<S> same = (LiteralArgumentBuilder<S>) lit;
                command.getArguments().forEach(same::then);
                if (command.getCommand() != null) same.executes(command.getCommand());
                return;
            }
        }
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new LinkedHashMap<>();
        ArgumentBuilder<S, ?> node = root;
        while (true) {
            node = step(node, reader, args);
            if (!reader.canRead()) break;
            reader.skip();
        }
        if (node.getCommand() == null) throw new CommandSyntaxException(UNKNOWN);
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new LinkedHashMap<>();
        ArgumentBuilder<S, ?> node = root;
        int start;
        while (true) {
            start = reader.getCursor();
            try {
                Map<String, Object> parsed = new LinkedHashMap<>(args);
                ArgumentBuilder<S, ?> next = step(node, reader, parsed);
                if (!reader.canRead()) break;
                reader.skip();
                args = parsed;
                node = next;
            } catch (CommandSyntaxException e) {
                break;
            }
        }
        String partial = input.substring(start).toLowerCase(Locale.ROOT);
        CommandContext<S> context = new CommandContext<>(source, input, args);
        SuggestionsBuilder literals = new SuggestionsBuilder(input, start);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> lit) {
                if (lit.getLiteral().toLowerCase(Locale.ROOT).startsWith(partial)) literals.suggest(lit.getLiteral());
            } else if (child instanceof RequiredArgumentBuilder<?, ?> arg && arg.getSuggestionsProvider() != null) {
                @SuppressWarnings("unchecked") SuggestionProvider<S> provider = (SuggestionProvider<S>) arg.getSuggestionsProvider();
                try {
                    futures.add(provider.getSuggestions(context, new SuggestionsBuilder(input, start)));
                } catch (CommandSyntaxException ignored) {
                }
            }
        }
        futures.add(0, literals.buildFuture());
        // Merged texts keep first-seen order, with literals first, and lose their ranges, whereas
        // Brigadier sorts merged suggestions case-insensitively.
        return CompletableFuture.allOf(futures.toArray(CompletableFuture<?>[]::new)).thenApply(done -> {
            Set<String> texts = new LinkedHashSet<>();
            futures.forEach(f -> f.join().getList().forEach(s -> texts.add(s.getText())));
            return new Suggestions(texts.stream().map(Suggestion::new).toList());
        });
    }

    private ArgumentBuilder<S, ?> step(ArgumentBuilder<S, ?> node, StringReader reader, Map<String, Object> args)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        if (!reader.canRead() || reader.peek() == ' ') throw new CommandSyntaxException(UNKNOWN);
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> lit) {
                reader.setCursor(start);
                while (reader.canRead() && reader.peek() != ' ') reader.skip();
                if (reader.getString().substring(start, reader.getCursor()).equals(lit.getLiteral())) return child;
            }
        }
        CommandSyntaxException error = null;
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof RequiredArgumentBuilder<?, ?> arg) {
                reader.setCursor(start);
                try {
                    Object value = arg.getType().parse(reader);
                    if (!reader.canRead() || reader.peek() == ' ') {
                        args.put(arg.getName(), value);
                        return child;
                    }
                    error = new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
        }
        reader.setCursor(start);
        throw error != null ? error : new CommandSyntaxException(UNKNOWN);
    }
}
