/*
 * Handles the client commands: each handler takes a consumer for chat lines, reads or changes the
 * shared PvpHQConfig and, where it returns an int, returns 1 when it acted and 0 after printing an
 * error. Handlers that change settings call PvpHQConfig.save() right after the change. Changing a
 * source and reloading the config also clear RankedCache. Lookups chain MojangClient.lookupUuid
 * into RankedApi.fetchActive, and every message they print is handed to class_310.execute first.
 * The tier overview and the config screen are only queued on PvpHQClient, not opened here.
 */
package dev.cymelix.pvphqtagger.client;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.cymelix.pvphqtagger.api.Kit;
import dev.cymelix.pvphqtagger.api.MojangClient;
import dev.cymelix.pvphqtagger.api.RankedApi;
import dev.cymelix.pvphqtagger.api.RankedPlayer;
import dev.cymelix.pvphqtagger.cache.RankedCache;
import dev.cymelix.pvphqtagger.config.DisplayMode;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;
import dev.cymelix.pvphqtagger.config.RankProvider;
import dev.cymelix.pvphqtagger.config.RankSlot;
import dev.cymelix.pvphqtagger.config.TagSource;
import dev.cymelix.pvphqtagger.display.TagFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.class_124;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Logic behind {@code /pvphq} and {@code /tiers}. Results of asynchronous lookups
 * (Mojang and ranked API) are delivered to the chat through {@code class_310.execute},
 * i.e. on the client thread.
 */
public final class PvpHQCommands {

    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private PvpHQCommands() {
    }

    /**
     * Prints the command list and then calls lookupSelf, so showing the help also starts a stats
     * lookup for the local player. It returns 1 whatever that lookup does.
     */
    public static int help(Consumer<class_2561> feedback) {
        feedback.accept(class_2561.method_43470("Universal Tier Tagger").method_27692(class_124.field_1065));
        feedback.accept(class_2561.method_43470("/pvphq").method_27692(class_124.field_1054)
                .method_10852(class_2561.method_43470(" — eigene Stats").method_27692(class_124.field_1080)));
        feedback.accept(class_2561.method_43470("/pvphq <spieler>").method_27692(class_124.field_1054)
                .method_10852(class_2561.method_43470(" — Stats nachschlagen").method_27692(class_124.field_1080)));
        feedback.accept(class_2561.method_43470("/tiers [spieler]").method_27692(class_124.field_1054)
                .method_10852(class_2561.method_43470(" — Tier-Übersicht").method_27692(class_124.field_1080)));
        feedback.accept(class_2561.method_43470("/pvphq prefix <off|pvphq|mctiers|pvptiers|subtiers>")
                .method_27692(class_124.field_1054));
        feedback.accept(class_2561.method_43470("/pvphq suffix <off|pvphq|mctiers|pvptiers|subtiers>")
                .method_27692(class_124.field_1054));
        feedback.accept(class_2561.method_43470("/pvphq kit <kit|highest|global>").method_27692(class_124.field_1054)
                .method_10852(class_2561.method_43470(" — Prefix-Anzeige").method_27692(class_124.field_1080)));
        feedback.accept(class_2561.method_43470("/pvphq config").method_27692(class_124.field_1054)
                .method_10852(class_2561.method_43470(" — Einstellungen").method_27692(class_124.field_1080)));
        feedback.accept(class_2561.method_43470("/pvphq toggle").method_27692(class_124.field_1054)
                .method_10852(class_2561.method_43470(" — Tags ein/aus").method_27692(class_124.field_1080)));
        feedback.accept(class_2561.method_43470("/pvphq reload").method_27692(class_124.field_1054)
                .method_10852(class_2561.method_43470(" — Config neu laden").method_27692(class_124.field_1080)));
        // The result of lookupSelf is ignored; with no player loaded, its error line simply
        // follows the help text.
        lookupSelf(feedback);
        return 1;
    }

    /**
     * Takes the name from client.field_1724 and hands it to lookup. The 1 means the lookup was
     * started, not that it finished, because lookup returns before its futures complete.
     */
    public static int lookupSelf(Consumer<class_2561> feedback) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            feedback.accept(class_2561.method_43470("Kein Spieler geladen.").method_27692(class_124.field_1061));
            return 0;
        }
        lookup(client.field_1724.method_7334().name(), feedback);
        return 1;
    }

    /**
     * Resolves the UUID of {@code name} via Mojang and queues the tier overview for it.
     * If Mojang returns nothing and {@code name} is the local player, the local player's
     * UUID is used instead.
     */
    public static void tiers(String name, Consumer<class_2561> feedback) {
        // Wraps the feedback so each line goes through class_310.execute. The "loading" line uses
        // the wrapper too, so it is queued the same way as the messages from the later callbacks.
        Consumer<class_2561> feedbackGt = text -> class_310.method_1551().execute(() -> feedback.accept(text));
        feedbackGt.accept(class_2561.method_43470("Lade Tiers für " + name + "...").method_27692(class_124.field_1080));
        class_310 client = class_310.method_1551();
        // Computed on the calling thread before the asynchronous call. The name match ignores
        // case, so "steve" matches a local player named "Steve".
        UUID localUuid = client.field_1724 != null && name.equalsIgnoreCase(client.field_1724.method_7334().name())
                ? client.field_1724.method_5667() : null;
        MojangClient.lookupUuid(name).thenAccept(mojang -> {
            // A UUID from Mojang always wins; the local player's UUID is used only when the
            // Optional is empty.
            UUID uuid = mojang.orElse(localUuid);
            if (uuid == null) {
                feedbackGt.accept(class_2561.method_43470("Spieler nicht gefunden: " + name).method_27692(class_124.field_1061));
                return;
            }
            // Queuing goes through execute as well, so PvpHQClient.queueOpenTiers runs on the same
            // thread as the chat messages.
            class_310.method_1551().execute(() -> PvpHQClient.queueOpenTiers(name, uuid));
        });
    }

    /**
     * Resolves the UUID of {@code name} via Mojang, fetches its ranks from the active providers,
     * caches them and prints the stats per provider. If Mojang returns nothing and {@code name}
     * is the local player, the local player's UUID is used instead.
     */
    public static void lookup(String name, Consumer<class_2561> feedback) {
        Consumer<class_2561> feedbackGt = text -> class_310.method_1551().execute(() -> feedback.accept(text));
        // This check comes before any network call, so when no provider is active nothing is
        // requested and no loading line is shown.
        if (PvpHQConfig.get().activeProviders().isEmpty()) {
            feedbackGt.accept(class_2561.method_43470("Kein Prefix- oder Suffix-Provider gesetzt.").method_27692(class_124.field_1061));
            return;
        }
        feedbackGt.accept(class_2561.method_43470("Lade Rank-Daten für " + name + "...").method_27692(class_124.field_1080));
        class_310 client = class_310.method_1551();
        UUID localUuid = client.field_1724 != null && name.equalsIgnoreCase(client.field_1724.method_7334().name())
                ? client.field_1724.method_5667() : null;
        MojangClient.lookupUuid(name).thenAccept(mojang -> {
            UUID uuid = mojang.orElse(localUuid);
            if (uuid == null) {
                feedbackGt.accept(class_2561.method_43470("Spieler nicht gefunden: " + name).method_27692(class_124.field_1061));
                return;
            }
            // The result maps each active provider to its player data. An empty map is the only
            // case reported as no answer.
            RankedApi.fetchActive(uuid, name).thenAccept(results -> {
                if (results.isEmpty()) {
                    feedbackGt.accept(class_2561.method_43470("Keine Antwort vom Rank-Provider.").method_27692(class_124.field_1061));
                    return;
                }
                // Each provider's entry is stored in RankedCache under its provider and then
                // printed. This gives one stats message per provider, in the map's iteration
                // order.
                for (Map.Entry<RankProvider, RankedPlayer> entry : results.entrySet()) {
                    RankedCache.put(entry.getKey(), entry.getValue());
                    feedbackGt.accept(TagFormatter.statsMessage(name, entry.getKey(), entry.getValue()));
                }
            });
        });
    }

    /** Switches the prefix or suffix source (off / an API). */
    public static int setSource(RankSlot.Kind kind, String value, Consumer<class_2561> feedback) {
        // TagSource.fromCommand returns an Optional. An unknown value leaves the config untouched
        // and falls through to the error branch.
        return TagSource.fromCommand(value).map(source -> {
            PvpHQConfig cfg = PvpHQConfig.get();
            // Any kind other than PREFIX is written to the suffix source.
            if (kind == RankSlot.Kind.PREFIX) cfg.prefixSource(source);
            else cfg.suffixSource(source);
            // Every cached rank is discarded before saving, so results fetched under the previous
            // source setting are not kept.
            RankedCache.clear();
            PvpHQConfig.save();
            String label = kind == RankSlot.Kind.PREFIX ? "Prefix" : "Suffix";
            feedback.accept(class_2561.method_43470(label + ": " + source.displayName()).method_27692(class_124.field_1060));
            return 1;
        }).orElseGet(() -> {
            feedback.accept(class_2561.method_43470("Unbekannte Quelle. off, pvphq, mctiers, pvptiers oder subtiers.").method_27692(class_124.field_1061));
            return 0;
        });
    }

    /** Switches which kit the cycling slot displays (or back to the highest/global ranking). */
    public static int setKit(String value, Consumer<class_2561> feedback) {
        // Trimming and lowercasing apply only to the keyword checks. For example, " Highest "
        // matches the highest mode, while Kit.fromCommand below still receives the raw value.
        String normalized = value.trim().toLowerCase(Locale.ROOT);
        PvpHQConfig cfg = PvpHQConfig.get();
        RankSlot slot = cfg.cyclingSlot();
        // "best" is an alias for highest. Both non-kit modes pass null as the kit.
        if (normalized.equals("highest") || normalized.equals("best")) {
            slot.applyMode(cfg, DisplayMode.HIGHEST, null);
            PvpHQConfig.save();
            feedback.accept(class_2561.method_43470("Anzeige: höchstes Kit").method_27692(class_124.field_1060));
            return 1;
        }
        if (normalized.equals("global")) {
            slot.applyMode(cfg, DisplayMode.GLOBAL, null);
            PvpHQConfig.save();
            feedback.accept(class_2561.method_43470("Anzeige: globaler Rank").method_27692(class_124.field_1060));
            return 1;
        }
        // Only reached when the value is neither keyword. A matched kit switches the cycling slot
        // to KIT mode for that kit.
        return Kit.fromCommand(value).map(kit -> {
            slot.applyMode(cfg, DisplayMode.KIT, kit);
            PvpHQConfig.save();
            feedback.accept(class_2561.method_43470("Anzeige: " + kit.displayName()).method_27692(class_124.field_1060));
            return 1;
        }).orElseGet(() -> {
            // The error lists the shortName of every Kit, joined with ", ".
            String kits = Arrays.stream(Kit.values()).map(Kit::shortName)
                    .collect(Collectors.joining(", "));
            feedback.accept(class_2561.method_43470("Unbekanntes Kit. highest, global oder: " + kits).method_27692(class_124.field_1061));
            return 0;
        });
    }

    /**
     * Prefers the loaded player and falls back to the session's name and id. Unlike tiers, it
     * needs no Mojang lookup, because the UUID is already known locally.
     */
    public static int openOwnTiers(Consumer<class_2561> feedback) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            PvpHQClient.queueOpenTiers(client.field_1724.method_7334().name(), client.field_1724.method_5667());
            return 1;
        }
        // No player loaded: fall back to the session's identity.
        if (client.method_53462() != null && client.method_53462().name() != null) {
            PvpHQClient.queueOpenTiers(client.method_53462().name(), client.method_53462().id());
            return 1;
        }
        feedback.accept(class_2561.method_43470("Kein Spieler geladen.").method_27692(class_124.field_1061));
        return 0;
    }

    /**
     * The feedback consumer is unused; the screen is only queued, so this always returns 1.
     */
    public static int openConfig(Consumer<class_2561> feedback) {
        PvpHQClient.queueOpenConfig();
        return 1;
    }

    public static int toggle(Consumer<class_2561> feedback) {
        PvpHQConfig cfg = PvpHQConfig.get();
        // Flips the enabled flag, saves it and then reports the new state read back from the
        // config.
        cfg.enabled(!cfg.enabled());
        PvpHQConfig.save();
        feedback.accept(class_2561.method_43470(cfg.enabled() ? "Tier-Tags aktiviert." : "Tier-Tags deaktiviert.")
                .method_27692(class_124.field_1060));
        return 1;
    }

    public static int reload(Consumer<class_2561> feedback) {
        // The config is loaded before the cache is cleared, so no results fetched under the old
        // settings survive the reload.
        PvpHQConfig.load();
        RankedCache.clear();
        feedback.accept(class_2561.method_43470("PvPHQ-Config neu geladen, Cache geleert.").method_27692(class_124.field_1060));
        return 1;
    }

    /**
     * Offers the two keywords first and then each kit's shortName in lowercase, the same form
     * setKit matches its keywords in.
     */
    public static CompletableFuture<Suggestions> suggestKits(SuggestionsBuilder builder) {
        List<String> suggestions = new ArrayList<>();
        suggestions.add("highest");
        suggestions.add("global");
        for (Kit kit : Kit.values()) suggestions.add(kit.shortName().toLowerCase(Locale.ROOT));
        return class_2172.method_9265(suggestions, builder);
    }

    /**
     * The source names come from the config, so the completions follow whatever
     * PvpHQConfig.sourceCommandNames lists.
     */
    public static CompletableFuture<Suggestions> suggestSources(SuggestionsBuilder builder) {
        return class_2172.method_9265(PvpHQConfig.sourceCommandNames(), builder);
    }
}
