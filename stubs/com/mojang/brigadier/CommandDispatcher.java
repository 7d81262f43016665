// Stand-in for Brigadier's CommandDispatcher: parses space-separated input against the registered tree
// (literals before arguments), runs the matching command and lists completions for partial input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public final class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    // input is the typed command without its leading '/'.
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = walk(input, args);
        if (node == null || node.command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command.run(new CommandContext<>(source, args));
    }

    // Completions for the last (possibly empty) word of input, sorted; nothing when the words before it do not parse.
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = start == 0 ? root : walk(input.substring(0, start - 1), args);
        List<CompletableFuture<Suggestions>> parts = new ArrayList<>();
        String remaining = input.substring(start).toLowerCase(Locale.ROOT);
        for (CommandNode<S> child : node == null ? List.<CommandNode<S>>of() : node.children.values()) {
            SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
            try {
                if (child.isLiteral() && child.name.toLowerCase(Locale.ROOT).startsWith(remaining)) builder.suggest(child.name);
                // An argument node with no provider offers nothing in this stub, while Brigadier
                // would ask the node's argument type for suggestions.
                parts.add(child.suggestions == null ? builder.buildFuture()
                        : child.suggestions.getSuggestions(new CommandContext<>(source, args), builder));
            } catch (CommandSyntaxException e) {
                // a provider that fails offers nothing
            }
        }
        return CompletableFuture.allOf(parts.toArray(CompletableFuture[]::new)).thenApply(v -> new Suggestions(
                parts.stream().flatMap(f -> f.join().getList().stream()).distinct().sorted(String.CASE_INSENSITIVE_ORDER).toList()));
    }

    private CommandNode<S> walk(String input, Map<String, Object> args) {
        CommandNode<S> node = root;
        // Splitting on single spaces keeps each argument to one word, so quoted or greedy
        // arguments cannot span words here, unlike Brigadier, which parses the input with its
        // StringReader.
        for (String token : input.split(" ", -1)) {
            CommandNode<S> next = node.children.get(token);
            if (next == null || !next.isLiteral()) next = argument(node, token, args);
            if (next == null) return null;
            node = next;
        }
        return node;
    }

    private CommandNode<S> argument(CommandNode<S> node, String token, Map<String, Object> args) {
        for (CommandNode<S> child : node.children.values()) {
            if (child.isLiteral()) continue;
            try {
                args.put(child.name, child.type.parse(token));
                return child;
            } catch (CommandSyntaxException e) {
                // try the next argument
            }
        }
        return null;
    }
}
