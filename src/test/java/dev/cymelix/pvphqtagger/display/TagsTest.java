/*
 * Drives tag rendering end to end. TagFormatter.tag turns a RankedPlayer and a RankSlot into an
 * optional tag. decorateMulti joins prefix and suffix tags around a name. TagApplier takes the
 * slots from PvpHQConfig and the players from RankedCache for nametags, the tab list and chat.
 * Every test sets the config by writing the file at PvpHQConfig.path() and calling load, and the
 * config and RankedCache are static and carry over between tests. One ExampleHost started for the
 * whole class fills the cache by ticking, and AUTO mode depends on commands run on that host.
 */
package dev.cymelix.pvphqtagger.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import dev.cymelix.pvphqtagger.HostHarness;
import dev.cymelix.pvphqtagger.api.Kit;
import dev.cymelix.pvphqtagger.api.RankedPlayer;
import dev.cymelix.pvphqtagger.cache.RankedCache;
import dev.cymelix.pvphqtagger.config.DisplayMode;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;
import dev.cymelix.pvphqtagger.config.RankProvider;
import dev.cymelix.pvphqtagger.config.RankSlot;
import dev.cymelix.pvphqtagger.config.TagSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_640;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ExampleHost;

class TagsTest {
    /**
     * ALICE must be the id of the player HostHarness.ALICE brings in, because the test looks her
     * up in RankedCache by this id after the join.
     */
    private static final UUID ALICE = UUID.fromString("9e145622-7977-4b6d-95eb-1c84432f41b3");
    /**
     * The same id is passed to the host in the "Carol=" argument at startup. This ties the name to
     * the id the asserts use.
     */
    private static final UUID CAROL = UUID.fromString("6666bb74-fc16-4cb7-9380-00dfff83ee0e");
    /**
     * The shadow colour the tests expect in two places. It appears on other players' nametags, and
     * on every styled piece when decorateMulti's last argument is true. The local player's own tag
     * has shadow 0.
     */
    private static final int SHADOW = 0xC0222222;
    /**
     * The shared fixture has global rank LT1, SWORD HT3 with a tierColor, AXE LT2, an empty UHC
     * tier, TRIDENT HT5 and no MACE entry. player() gives it a random id and it is never put into
     * RankedCache.
     */
    private static final RankedPlayer P = player("{rank:'LT1',data:{SWORD:{grantedTier:'HT3',tierColor:'#123456'},"
            + "AXE:{grantedTier:'LT2'},UHC:{grantedTier:''},TRIDENT:{grantedTier:'HT5'}}}");

    @TempDir
    static Path game;
    /**
     * One host is shared by all tests and stopped once in stop(), so commands run in one test
     * change the client state that later tests see.
     */
    static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        host = HostHarness.start(game, HostHarness.ALICE, "Carol=" + CAROL);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    // Job 15: nametag, tab-list and chat tags through TagApplier once the joined host's tick filled the cache.
    @Test
    void nametagTabAndChatCarryCachedTiers() throws Exception {
        config("{}");
        HostHarness.run(host, "join");
        // Ticks up to 200 times, stopping early once both players have a PVPHQ entry in
        // RankedCache. If 200 ticks are not enough, the asserts below fail on the untagged names.
        for (int i = 0; i < 200 && (RankedCache.get(ALICE, RankProvider.PVPHQ).isEmpty()
                || RankedCache.get(CAROL, RankProvider.PVPHQ).isEmpty()); i++) host.tick();
        // Carol is another player (last argument false), so her nametag gets the tag, the
        // separator and the shadow. Kit icons are on by default, and with them the tag starts with
        // a space.
        class_2561 carol = TagApplier.decorateNametag(CAROL, "Carol", class_2561.method_43470("Carol"), false);
        assertEquals(" LT4 | Carol", carol.getString());
        assertEquals(0x64686B, style(carol, "LT4").color().rgb());
        assertEquals(SHADOW, style(carol, "Carol").shadowColor());
        // Alice is the local player (true). She gets the same kind of tag but with shadow 0 on it.
        class_2561 own = TagApplier.decorateNametag(ALICE, "Alice", class_2561.method_43470("Alice"), true);
        assertEquals(" HT2 | Alice", own.getString());
        assertEquals(0, style(own, "HT2").shadowColor());
        // The tab entry is fetched from the host by CAROL's id, so applyTab resolves the same
        // cached tier as her nametag.
        class_640 entry = host.client.method_1562().method_2871(CAROL);
        assertEquals(" LT4 | Carol", TagApplier.applyTab(entry, class_2561.method_43470("Carol")).getString());
        // Chat decoration puts the tag before the whole message, including the <Alice> prefix, and
        // looks the player up by the profile's id.
        assertEquals(" HT2 | <Alice> gg", TagApplier.decorateChat(new GameProfile(ALICE, "Alice"),
                class_2561.method_43470("<Alice> gg")).getString());
        class_2561 nobody = class_2561.method_43470("Nobody");
        // An id with no cache entry gets back the very same name object, not a copy.
        assertSame(nobody, TagApplier.decorateNametag(UUID.randomUUID(), "Nobody", nobody, false));
    }

    // TagApplier: hideOwnTier, tabList and enabled switches, several slots per side, duplicate slot tags dropped.
    @Test
    void applierSwitchesAndSlots() throws Exception {
        UUID id = UUID.randomUUID();
        // The player goes straight into RankedCache under a random id, so no host join is needed.
        // Both kits have 10 placement games, which the placement test shows is enough for PvPHQ
        // tiers to be shown.
        RankedCache.put(RankProvider.PVPHQ, RankedPlayer.fromJson(id, JsonParser.parseString(
                "{rank:'LT1',data:{SWORD:{grantedTier:'HT2',placementGames:10},AXE:{grantedTier:'LT3',placementGames:10}}}")
                .getAsJsonObject()));
        class_2561 dan = class_2561.method_43470("Dan");
        // The tab entry is built directly for the same profile, not taken from the host.
        class_640 tab = new class_640(new GameProfile(id, "Dan"));
        // Expected output: HT2 from the first prefix (HIGHEST, SWORD beats AXE's LT3), LT3 from
        // prefix2 (KIT AXE) and LT1 from the GLOBAL suffix. prefix3 adds nothing visible. suffix2
        // finds nothing because this id was cached only under PVPHQ.
        config("{'showKitIcons':false,'prefix2Source':'PVPHQ','prefix2DisplayMode':'KIT','prefix2Kit':'AXE',"
                + "'prefix3Source':'PVPHQ','suffixSource':'PVPHQ','suffixDisplayMode':'GLOBAL','suffix2Source':'MCTIERS'}");
        assertEquals("HT2 | LT3 | Dan | LT1", TagApplier.decorateNametag(id, "Dan", dan, false).getString());
        // Each config call replaces the whole file, so the slots from the line above fall back to
        // their defaults here.
        config("{'showKitIcons':false,'hideOwnTier':true,'showSeparator':false}");
        // hideOwnTier affects only the own nametag (true), which comes back as the same object.
        // Other players still get HT2, joined with a plain space because the separator is off.
        assertSame(dan, TagApplier.decorateNametag(id, "Dan", dan, true));
        assertEquals("HT2 Dan", TagApplier.decorateNametag(id, "Dan", dan, false).getString());
        // The tab list uses the same slots and switches as the nametag.
        assertEquals("HT2 Dan", TagApplier.applyTab(tab, dan).getString());
        // tabList false leaves tab names untouched. enabled false below also skips chat.
        config("{'tabList':false}");
        assertSame(dan, TagApplier.applyTab(tab, dan));
        config("{'enabled':false}");
        assertSame(dan, TagApplier.applyTab(tab, dan));
        assertSame(dan, TagApplier.decorateChat(new GameProfile(id, "Dan"), dan));
    }

    // Display modes HIGHEST, GLOBAL, KIT (with and without fallbackToHighest), AUTO and an OFF slot.
    @Test
    void displayModesPickTheirTier() throws Exception {
        config("{}");
        // HIGHEST picks AXE's LT2 over SWORD's HT3 because the tier number ranks first. GLOBAL
        // shows the rank field, and KIT shows the slot's own kit.
        assertEquals("LT2", tag(P, TagSource.MCTIERS, DisplayMode.HIGHEST, Kit.SWORD));
        assertEquals("LT1", tag(P, TagSource.MCTIERS, DisplayMode.GLOBAL, Kit.SWORD));
        assertEquals("HT3", tag(P, TagSource.MCTIERS, DisplayMode.KIT, Kit.SWORD));
        // The KIT tag's colour is checked on its first character. It differs from SWORD's
        // tierColor, unlike the GLOBAL Champion case below.
        assertEquals(0xDD7E46, style(TagFormatter.tag(P, slot(TagSource.MCTIERS, DisplayMode.KIT, Kit.SWORD), false)
                .orElseThrow(), "HT3").color().rgb());
        // UHC has an empty tier and MACE has no entry, so without fallbackToHighest both give no
        // tag.
        assertEquals("-", tag(P, TagSource.MCTIERS, DisplayMode.KIT, Kit.UHC));
        assertEquals("-", tag(P, TagSource.MCTIERS, DisplayMode.KIT, Kit.MACE));
        // An OFF source gives nothing whatever the mode and kit.
        assertEquals("-", tag(P, TagSource.OFF, DisplayMode.HIGHEST, Kit.SWORD));
        RankedPlayer champion = player("{rank:'Champion',data:{AXE:{grantedTier:'LT2',tierColor:'#ABCDEF'}}}");
        class_2561 global = TagFormatter.tag(champion, slot(TagSource.MCTIERS, DisplayMode.GLOBAL, Kit.SWORD), false).orElseThrow();
        // For GLOBAL, the Champion rank is coloured with the tierColor of AXE, the only kit in
        // that player's data.
        assertEquals(0xABCDEF, style(global, "Champion").color().rgb());
        // An empty global rank gives no GLOBAL tag even though a kit tier exists.
        assertEquals("-", tag(player("{rank:'',data:{AXE:{grantedTier:'LT2'}}}"), TagSource.MCTIERS, DisplayMode.GLOBAL, Kit.SWORD));
        config("{'fallbackToHighest':true}");
        // fallbackToHighest fills an empty or missing kit with the highest tier, LT2, but leaves
        // SWORD's real HT3 alone.
        assertEquals("LT2", tag(P, TagSource.MCTIERS, DisplayMode.KIT, Kit.UHC));
        assertEquals("LT2", tag(P, TagSource.MCTIERS, DisplayMode.KIT, Kit.MACE));
        assertEquals("HT3", tag(P, TagSource.MCTIERS, DisplayMode.KIT, Kit.SWORD));
        HostHarness.run(host, "join", "clear");
        // AUTO ignores the slot's SWORD kit and follows the host's state. After join and clear it
        // shows LT2, and after the trident is given it shows TRIDENT's HT5.
        assertEquals("LT2", tag(P, TagSource.MCTIERS, DisplayMode.AUTO, Kit.SWORD));
        HostHarness.run(host, "give trident");
        assertEquals("HT5", tag(P, TagSource.MCTIERS, DisplayMode.AUTO, Kit.SWORD));
        // The trident is cleared again because the host is shared with the other tests.
        HostHarness.run(host, "clear");
    }

    // Highest kit: best tier first, rating breaks ties, first kit wins a full tie, an unparsable tier never beats a real one.
    @Test
    void highestPrefersTierThenRating() {
        // AXE beats SWORD on rating, 1200 to 1000, at equal HT2. UHC's 'XX' loses despite a rating
        // of 9999, and POT's LT2 loses to HT2 despite 2000, so HT ranks above LT at the same
        // number.
        assertEquals("AXE", player("{data:{SWORD:{grantedTier:'HT2',rating:1000},AXE:{grantedTier:'HT2',rating:1200},"
                + "UHC:{grantedTier:'XX',rating:9999},POT:{grantedTier:'LT2',rating:2000}}}").highest().orElseThrow().getKey());
        // With equal tier and rating, SWORD, the first kit in the data, is returned.
        assertEquals("SWORD", player("{data:{SWORD:{grantedTier:'HT2',rating:5},AXE:{grantedTier:'HT2',rating:5}}}")
                .highest().orElseThrow().getKey());
        // A player whose only kit has an empty tier has no highest at all.
        assertTrue(player("{data:{SWORD:{grantedTier:''}}}").highest().isEmpty());
    }

    // Minimum tier: HIGHEST and GLOBAL drop a lower tier, KIT falls back only when enabled, the stats message ignores it.
    @Test
    void minimumTierFiltersTagsButNotStats() throws Exception {
        config("{'minimumTier':'LT2'}");
        // With minimum LT2, HIGHEST's LT2 and GLOBAL's LT1 pass, but KIT's SWORD HT3 is below it
        // and gives nothing.
        assertEquals("LT2", tag(P, TagSource.MCTIERS, DisplayMode.HIGHEST, Kit.SWORD));
        assertEquals("LT1", tag(P, TagSource.MCTIERS, DisplayMode.GLOBAL, Kit.SWORD));
        assertEquals("-", tag(P, TagSource.MCTIERS, DisplayMode.KIT, Kit.SWORD));
        config("{'minimumTier':'LT2','fallbackToHighest':true}");
        // With fallback on, the filtered KIT tag is replaced by the highest tier, LT2, which meets
        // the minimum.
        assertEquals("LT2", tag(P, TagSource.MCTIERS, DisplayMode.KIT, Kit.SWORD));
        config("{'minimumTier':'HT1','fallbackToHighest':true,'showKitIcons':false}");
        // HT1 is above every tier this player has, the global LT1 included, so all three modes
        // give nothing, even with fallback on.
        assertEquals("-", tag(P, TagSource.MCTIERS, DisplayMode.HIGHEST, Kit.SWORD));
        assertEquals("-", tag(P, TagSource.MCTIERS, DisplayMode.GLOBAL, Kit.SWORD));
        assertEquals("-", tag(P, TagSource.MCTIERS, DisplayMode.KIT, Kit.SWORD));
        String stats = TagFormatter.statsMessage("P", RankProvider.MCTIERS, P).getString();
        // The stats text separates kit name and tier with two spaces and still lists tiers that
        // the filter drops.
        assertTrue(stats.contains("Sword  HT3") && stats.contains("Axe  LT2"), stats);
    }

    // Placement hides PvPHQ tags only (kit, highest and global); a placement target of 0 disables placement.
    @Test
    void placementGatesOnlyPvpHq() throws Exception {
        config("{}");
        // SWORD has 3 placement games and AXE has 10. With the default config SWORD is still
        // gated, so PvPHQ HIGHEST shows nothing rather than dropping to AXE's LT4, and the HT3
        // global rank is hidden too.
        RankedPlayer q = player("{rank:'HT3',data:{SWORD:{grantedTier:'HT3',placementGames:3},AXE:{grantedTier:'LT4',placementGames:10}}}");
        assertEquals("-", tag(q, TagSource.PVPHQ, DisplayMode.HIGHEST, Kit.SWORD));
        assertEquals("-", tag(q, TagSource.PVPHQ, DisplayMode.GLOBAL, Kit.SWORD));
        assertEquals("LT4", tag(q, TagSource.PVPHQ, DisplayMode.KIT, Kit.AXE));
        // MCPVP ignores placement, so the same data shows HT3 for both HIGHEST and GLOBAL.
        assertEquals("HT3", tag(q, TagSource.MCPVP, DisplayMode.HIGHEST, Kit.SWORD));
        assertEquals("HT3", tag(q, TagSource.MCPVP, DisplayMode.GLOBAL, Kit.SWORD));
        // A placementTarget of 0 lifts the gate even when no placementGames are given.
        assertEquals("HT3", tag(player("{data:{SWORD:{grantedTier:'HT3',placementTarget:0}}}"),
                TagSource.PVPHQ, DisplayMode.HIGHEST, Kit.SWORD));
    }

    // Tag style: red R for retired kits, brackets, kit name only without icons, icon gap, rating for PvPHQ, colour style.
    @Test
    void retiredBracketsKitNameIconsRatingAndStyle() throws Exception {
        // UHC is retired with rating 1502 and placementTarget 0, so placement cannot hide the
        // PvPHQ tag further down.
        RankedPlayer r = player("{data:{UHC:{grantedTier:'LT2',retired:true,rating:1502,placementTarget:0}}}");
        RankSlot uhc = slot(TagSource.MCTIERS, DisplayMode.KIT, Kit.UHC);
        config("{'showBrackets':true,'showRating':true,'prefixSource':'MCTIERS'}");
        class_2561 t = TagFormatter.tag(r, uhc, false).orElseThrow();
        // A retired kit puts an R before the tier, and showBrackets wraps the tier. R and the
        // bracket get their own colours.
        assertEquals("R[LT2]", t.getString());
        assertEquals(0xFF5555, style(t, "R").color().rgb());
        assertEquals(0x64728C, style(t, "[").color().rgb());
        // With kit icons on, passing true as the last argument adds a leading space before the
        // tag.
        assertEquals(" R[LT2]", TagFormatter.tag(r, uhc, true).orElseThrow().getString());
        config("{'showKitName':true,'showKitIcons':false,'colorStyle':'CLASSIC','prefixSource':'MCTIERS'}");
        t = TagFormatter.tag(r, uhc, true).orElseThrow();
        // With icons off, showKitName appends the kit name after a space, and true adds no leading
        // space. CLASSIC gives the tier a different colour.
        assertEquals("RLT2 UHC", t.getString());
        assertEquals(0xFFE4B5, style(t, "LT2").color().rgb());
        config("{'showKitName':true,'showRating':true,'prefixSource':'MCTIERS'}");
        // Icons are back on by default, so no kit name is shown. The rating appears as ' - 1502'
        // only for the PVPHQ source; MCTIERS shows just RLT2.
        assertEquals("RLT2 - 1502", tag(r, TagSource.PVPHQ, DisplayMode.KIT, Kit.UHC));
        assertEquals("RLT2", tag(r, TagSource.MCTIERS, DisplayMode.KIT, Kit.UHC));
    }

    // decorateMulti: order prefixes-name-suffixes, separator on/off, duplicates and tags inside the name dropped, shadow.
    @Test
    void decorateOrdersSeparatesAndDropsDuplicates() throws Exception {
        config("{}");
        class_2561 name = class_2561.method_43470("Steve").method_27696(class_2583.field_24360.method_36139(0x55FF55));
        // The prefixes are HT1, empty, a duplicate HT1 and LT2, which gives 'HT1 | LT2'. Among the
        // suffixes, 'eve' is inside 'Steve' and dropped, '' gives nothing, and X stays.
        List<Optional<class_2561>> prefixes = List.of(text("HT1"), Optional.empty(), text("HT1"), text("LT2"));
        List<Optional<class_2561>> suffixes = List.of(text("eve"), text("X"), text(""));
        class_2561 out = TagFormatter.decorateMulti(name, prefixes, suffixes, false);
        assertEquals("HT1 | LT2 | Steve | X", out.getString());
        // Separators get their own colour, while the name keeps its original style.
        assertEquals(0x555555, style(out, "|").color().rgb());
        assertEquals(0x55FF55, style(out, "Steve").color().rgb());
        // When every tag is dropped ('Ste' is inside the name, '' is empty), the original name
        // object is returned.
        assertSame(name, TagFormatter.decorateMulti(name, List.of(text("Ste")), List.of(text("")), true));
        config("{'showSeparator':false}");
        // With shadow requested, every piece, name included, carries SHADOW, and the name keeps
        // its colour.
        out = TagFormatter.decorateMulti(name, prefixes, suffixes, true);
        assertEquals("HT1 LT2 Steve X", out.getString());
        assertTrue(styles(out).stream().allMatch(s -> s.shadowColor() == SHADOW));
        assertEquals(0x55FF55, style(out, "Steve").color().rgb());
    }

    /**
     * Replaces the whole file, so keys from an earlier call fall back to their defaults. Writing
     * then loading is how every test changes settings.
     */
    private static void config(String json) throws Exception {
        Files.writeString(PvpHQConfig.path(), json.replace('\'', '"'));
        PvpHQConfig.load();
    }

    /**
     * Each parsed player gets a random id and is not cached. The JSON uses unquoted keys and
     * single quotes, which Gson's lenient parseString accepts.
     */
    private static RankedPlayer player(String json) {
        return RankedPlayer.fromJson(UUID.randomUUID(), JsonParser.parseString(json).getAsJsonObject());
    }

    /**
     * Every slot the tests build is prefix number 1; only source, mode and kit vary.
     */
    private static RankSlot slot(TagSource source, DisplayMode mode, Kit kit) {
        return new RankSlot(RankSlot.Kind.PREFIX, 1, source, mode, kit);
    }

    private static String tag(RankedPlayer p, TagSource source, DisplayMode mode, Kit kit) {
        // Renders without the leading-space option and maps no tag to "-", so "-" in the asserts
        // means the slot produced nothing.
        return TagFormatter.tag(p, slot(source, mode, kit), false).map(class_2561::getString).orElse("-");
    }

    private static Optional<class_2561> text(String s) {
        return Optional.of(class_2561.method_43470(s));
    }

    private static List<class_2583> styles(class_2561 text) {
        // Gathers the style the visitor reports for each step, in order. style() relies on one
        // step per character of getString().
        List<class_2583> out = new ArrayList<>();
        text.method_30937().accept((i, style, cp) -> out.add(style));
        return out;
    }

    private static class_2583 style(class_2561 text, String part) {
        // Returns the style of the first character of part's first occurrence. A missing part
        // gives index -1, and get throws.
        return styles(text).get(text.getString().indexOf(part));
    }
}
