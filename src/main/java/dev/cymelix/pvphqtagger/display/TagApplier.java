/*
 * Adds cached tier tags to player names shown in nametags, chat and the tab list. Each public
 * entry point applies its own config and null checks, then funnels into decorate, which asks
 * RankedCache to load the player, reads the cached ranks for every configured prefix and suffix
 * slot, and lets TagFormatter build the tags. When no slot yields a tag, the original text comes
 * back unchanged.
 */
package dev.cymelix.pvphqtagger.display;

import com.mojang.authlib.GameProfile;

import dev.cymelix.pvphqtagger.api.RankedPlayer;
import dev.cymelix.pvphqtagger.cache.RankedCache;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;
import dev.cymelix.pvphqtagger.config.RankSlot;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_640;

/** Decides which players get nametags and applies tier tags to nametags, chat and the tab list. */
public final class TagApplier {

    private TagApplier() {}

    /**
     * Returns false when the mod or nametags are disabled or the entity is not a class_1657; for
     * the entity matching mc.method_1560(), also when method_31034() holds or own nametags are
     * turned off, and for players where method_7325() is true.
     */
    public static boolean shouldShowNametag(class_1297 entity) {
        PvpHQConfig config = PvpHQConfig.get();
        if (!config.enabled() || !config.nametags() || !(entity instanceof class_1657 player)) return false;
        class_310 mc = class_310.method_1551();
        if (entity == mc.method_1560() && (mc.field_1690.method_31044().method_31034() || !config.showOwnNametag())) return false;
        if (player.method_7325()) return false;
        return true;
    }

    public static class_2561 decorateNametag(UUID uuid, String username, class_2561 original, boolean isOwn) {
        return decorate(uuid, username, original, isOwn);
    }

    /**
     * Returns original untouched when disabled or null; isOwn is true only when both the sender id
     * and the local player exist and the ids match.
     */
    public static class_2561 decorateChat(GameProfile sender, class_2561 original) {
        PvpHQConfig config = PvpHQConfig.get();
        if (!config.enabled() || original == null) return original;
        class_310 mc = class_310.method_1551();
        boolean isOwn = sender.id() != null && mc.field_1724 != null && sender.id().equals(mc.field_1724.method_5667());
        return decorate(sender.id(), sender.name(), original, isOwn);
    }

    /**
     * Tab entries always pass isOwn = false, so hideOwnTier and the own-shadow setting never apply
     * here.
     */
    public static class_2561 applyTab(class_640 info, class_2561 original) {
        PvpHQConfig config = PvpHQConfig.get();
        if (!config.enabled() || !config.tabList() || original == null) return original;
        return decorate(info.method_2966().id(), info.method_2966().name(), original, false);
    }

    private static class_2561 decorate(UUID uuid, String username, class_2561 original, boolean isOwn) {
        // Ask the cache to load or refresh this player's ranks.
        RankedCache.request(uuid, username);

        // The cache request above runs before this early return, so the local player's ranks are
        // still requested while their tier is hidden.
        PvpHQConfig config = PvpHQConfig.get();
        if (isOwn && config.hideOwnTier()) return original;

        List<RankSlot> prefixes = RankSlot.allPrefixes(config);
        List<RankSlot> suffixes = RankSlot.allSuffixes(config);
        // Other players always get shadow; the local player's tags follow ownNametagShadow.
        boolean shadow = !isOwn || config.ownNametagShadow();

        // One Optional per slot, in slot order, so TagFormatter can place each tag by its
        // position.
        List<Optional<class_2561>> prefixTags = new ArrayList<>(prefixes.size());
        for (RankSlot slot : prefixes) {
            prefixTags.add(TagFormatter.tag(lookup(uuid, slot), slot, config.showKitIcons(), shadow));
        }
        List<Optional<class_2561>> suffixTags = new ArrayList<>(suffixes.size());
        for (RankSlot slot : suffixes) {
            suffixTags.add(TagFormatter.tag(lookup(uuid, slot), slot, config.showKitIcons(), shadow));
        }

        boolean anyPresent = prefixTags.stream().anyMatch(Optional::isPresent)
            || suffixTags.stream().anyMatch(Optional::isPresent);
        // No present tag means the same original object is returned.
        if (!anyPresent) return original;

        return TagFormatter.decorateMulti(original, prefixTags, suffixTags, shadow);
    }

    /** Cached ranks for the player in the given slot, or null if none are cached. */
    private static RankedPlayer lookup(UUID uuid, RankSlot slot) {
        return RankedCache.get(uuid, slot).orElse(null);
    }
}
