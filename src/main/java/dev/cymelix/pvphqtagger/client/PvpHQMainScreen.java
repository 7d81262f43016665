/*
 * Edits the tag slots, colour style and minimum tier stored in PvpHQConfig through one screen with
 * four modes, chosen by activeSubScreen. Every mode switch sets that field and calls method_25426,
 * which rebuilds the buttons for that mode. method_25394 then draws the matching overlay
 * underneath those buttons. A click on a nametag cell in the main view copies the cell's slot into
 * editingSlotKind and editingSlotIndex, and the picker and settings modes read and write that
 * slot. Source, theme and minimum-tier choices call PvpHQConfig.save at once, while mode, kit and
 * removal edits wait for the save in method_25419 or openAdvanced.
 */
package dev.cymelix.pvphqtagger.client;

import dev.cymelix.pvphqtagger.api.Kit;
import dev.cymelix.pvphqtagger.api.Tier;
import dev.cymelix.pvphqtagger.cache.RankedCache;
import dev.cymelix.pvphqtagger.config.ColorStyle;
import dev.cymelix.pvphqtagger.config.DisplayMode;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;
import dev.cymelix.pvphqtagger.config.TagSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5251;
import net.minecraft.class_8685;
import net.minecraft.class_8765;
import net.minecraft.class_9848;

/**
 * Haupt-GUI von PvPHQ Tagger.
 *
 * Nametag-Vorschau oben: + [Prefix-Slots] Name [Suffix-Slots] +. Jedes
 * bestehende Tag ist klickbar und öffnet Einstellungen (Anzeige / Kit / Entfernen).
 *
 * Unter dem Nametag die Spielerfigur mit dem Skin des Spielers.
 */
public class PvpHQMainScreen extends class_437 {
    // Farben (ARGB)
    private static final int NAMETAG_COLOR = 0xF0100010;
    /**
     * An alpha of 0x80 makes the sub-menu panel fill about half transparent, and PANEL_BORDER
     * outlines it.
     */
    private static final int PANEL = 0x80000000;
    private static final int PANEL_BORDER = 0xFF4C4C4C;

    /**
     * CELL_PAD is the horizontal padding on each side of a cell's text and CELL_GAP the space
     * between cells. BOX_PAD is the inset of the first cell inside the nametag box, and it is
     * counted on both sides of the box width.
     */
    private static final int CELL_PAD = 3;
    private static final int CELL_GAP = 2;
    private static final int BOX_PAD = 5;

    /**
     * Sizes of the five source buttons. pickerPanelRect repeats this arithmetic with a fixed count
     * of five, so the two must stay in step with the source list in buildSourceButtons.
     */
    private static final int PICKER_BW = 200;
    private static final int PICKER_BH = 20;
    private static final int PICKER_GAP = 4;

    /**
     * Kit buttons sit two per row, so MAX_KIT_VISIBLE = 8 gives at most four rows. Any further
     * kits are reached by scrolling.
     */
    private static final int SETTINGS_PW = 240;
    private static final int SETTINGS_PAD = 8;
    private static final int MAX_KIT_VISIBLE = 8;

    /**
     * Three columns of 64 plus two gaps of 4 give exactly 200, the gridW used to centre the tier
     * grid in its 240-wide panel.
     */
    private static final int MIN_TIER_BW = 64;
    private static final int MIN_TIER_BH = 20;
    private static final int MIN_TIER_GAP = 4;
    private static final int MIN_TIER_PW = 240;

    /**
     * AUTO is left out of the settings row, although modeLabel still has a label for it.
     */
    private static final DisplayMode[] VISIBLE_MODES = { DisplayMode.HIGHEST, DisplayMode.GLOBAL, DisplayMode.KIT };

    private enum SubScreen { MAIN, SOURCE_PICKER, SLOT_SETTINGS, MIN_TIER }
    private enum CellKind { PLUS, PREFIX, NAME, SUFFIX }

    /** Rechteck für Layout und Hit-Tests. */
    private record Rect(int x, int y, int w, int h) {
        /**
         * Both edges are inclusive, so a point on x + w counts as inside. Neighbouring cells are
         * CELL_GAP apart, so one point cannot hit two cells.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx <= x + w && my >= y && my <= y + h;
        }
    }

    /**
     * slotKind is 0 for a prefix, 1 for a suffix and -1 for the name cell. rect is null in the
     * unplaced first pass of layoutNametag and set in the second pass.
     */
    private record NametagCell(Rect rect, CellKind kind, int slotKind, int slotIndex, String text) {}

    private final class_437 parent;

    /**
     * Reloaded from PvpHQConfig.get on every rebuild, so each build works on the current settings
     * object.
     */
    private PvpHQConfig config;

    /** Figur unter dem Nametag (oder null). */
    private class_8765 statue;

    private class_4185 backButton;
    private class_4185 advancedButton;
    private class_4185 removeButton;
    private class_4185 themeButton;
    private class_4185 minTierButton;
    private final List<class_4185> sourceButtons = new ArrayList<>();
    private final List<class_4185> modeButtons = new ArrayList<>();
    private final List<class_4185> kitButtons = new ArrayList<>();
    private final List<class_4185> minTierButtons = new ArrayList<>();

    private SubScreen activeSubScreen = SubScreen.MAIN;

    // Slot, der gerade in den Untermenüs bearbeitet wird
    private int editingSlotKind = -1; // 0 = prefix, 1 = suffix
    /**
     * Index 0 to 2 of the slot being edited, or -1 while the main view is shown.
     */
    private int editingSlotIndex = -1;
    /**
     * Index of the first kit shown in the settings grid. It survives rebuilds inside
     * SLOT_SETTINGS, is clamped there, and resets to 0 when the main view is built.
     */
    private int kitScroll = 0;

    // Layout (vom letzten Build gespeichert, für Render/Hit-Tests)
    private List<NametagCell> nametagCells = new ArrayList<>();
    /**
     * Rewritten every frame: layoutNametag resets it to the default text and renderNametag
     * overrides it for a hovered cell. renderMain draws it only after both have run.
     */
    private String hoverHint = "";
    /**
     * These coordinates are written by buildSettingsButtons and read by renderSlotSettingsOverlay.
     * They hold valid values only after a build in SLOT_SETTINGS.
     */
    private int settingsPanelX;
    private int settingsPanelW;
    private int modeLabelY;
    private int modeRowY;
    /**
     * kitLabelY and kitRowY stay -1 unless the edited slot uses DisplayMode.KIT.
     */
    private int kitLabelY = -1;
    private int kitRowY = -1;
    private int panelBottomY;

    public PvpHQMainScreen(class_437 parent) {
        super(class_2561.method_43471("config.pvphqtagger.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Each rebuild drops the figure and cached cells first, so sub-screens show no figure and
        // carry no stale click targets. Only the main branch creates the figure again.
        config = PvpHQConfig.get();
        method_37067();
        statue = null;
        nametagCells.clear();

        // Returning to the main view forgets the edited slot and the kit scroll, so the next edit
        // starts from scratch.
        if (activeSubScreen == SubScreen.MAIN) {
            editingSlotKind = -1;
            editingSlotIndex = -1;
            kitScroll = 0;
            updateStatue();

            this.advancedButton = class_4185.method_46430(
                    class_2561.method_43470("Erweiterte Config"),
                    btn -> openAdvanced()
            ).method_46434(8, 10, 120, 20).method_46431();
            method_37063(this.advancedButton);

            this.themeButton = class_4185.method_46430(
                    themeButtonLabel(),
                    btn -> {
                        // Steps to the next ColorStyle and wraps around. With n styles, ordinal n
                        // - 1 becomes (n) % n = 0.
                        ColorStyle[] styles = ColorStyle.values();
                        config.colorStyle(styles[(config.colorStyle().ordinal() + 1) % styles.length]);
                        PvpHQConfig.save();
                        // Only the label changes, so the theme button is updated in place without
                        // a rebuild.
                        btn.method_25355(themeButtonLabel());
                    }
            ).method_46434(this.field_22789 - 136, 10, 128, 20).method_46431();
            method_37063(this.themeButton);

            // Opens the tier grid by switching mode and rebuilding. Its back and right-click
            // routes both lead to the main view.
            this.minTierButton = class_4185.method_46430(
                    minTierButtonLabel(),
                    btn -> { this.activeSubScreen = SubScreen.MIN_TIER; method_25426(); }
            ).method_46434(8, 36, 130, 20).method_46431();
            method_37063(this.minTierButton);
        } else if (activeSubScreen == SubScreen.SOURCE_PICKER) {
            buildSourceButtons();
        } else if (activeSubScreen == SubScreen.SLOT_SETTINGS) {
            buildSettingsButtons();
        } else if (activeSubScreen == SubScreen.MIN_TIER) {
            buildMinTierButtons();
        }

        // Added in every mode: it closes the screen from the main view and returns to the main
        // view from any sub-screen.
        this.backButton = class_4185.method_46430(
                class_2561.method_43470("Zurück"),
                btn -> onBack()
        ).method_46434(this.field_22789 / 2 - 100, this.field_22790 - 32, 200, 20).method_46431();
        method_37063(this.backButton);
    }

    /**
     * Draws an extra layer through method_57728 only while the client's field_1687 is null.
     * method_57735 runs in every case.
     */
    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (this.field_22787.field_1687 == null) {
            this.method_57728(guiGraphics, partialTick);
        }
        this.method_57735(guiGraphics);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The overlays are drawn before super, so the buttons that super draws appear on top of
        // the panels.
        if (activeSubScreen == SubScreen.MAIN) {
            renderMain(guiGraphics, mouseX, mouseY);
        } else if (activeSubScreen == SubScreen.SOURCE_PICKER) {
            renderSourcePickerOverlay(guiGraphics);
        } else if (activeSubScreen == SubScreen.SLOT_SETTINGS) {
            renderSlotSettingsOverlay(guiGraphics);
        } else if (activeSubScreen == SubScreen.MIN_TIER) {
            renderMinTierOverlay(guiGraphics);
        }
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    // ───────────────────── Figur unter dem Nametag ─────────────────────

    private void updateStatue() {
        class_310 client = class_310.method_1551();
        class_1657 player = client.field_1724;
        // With no player the statue stays null and the main view shows only the nametag.
        if (player == null) return;

        // Größe an die Fensterhöhe anpassen
        int modelH = Math.min(150, Math.max(80, this.field_22790 / 2 - 48));
        int modelW = modelH * 2 / 3;

        Supplier<class_8685> skin = TiersScreen.skinSupplier(client, player.method_5477().getString(), player.method_5667());
        statue = new class_8765(modelW, modelH, client.method_31974(), skin);
        // The figure is centred horizontally with its top at height / 2 + 8. That is the same
        // value modelY returns, and layoutNametag places the nametag relative to it.
        statue.method_48229(this.field_22789 / 2 - modelW / 2, this.field_22790 / 2 + 8);
        method_37063(statue);
    }

    // ───────────────────── Submenü: Tierlist wählen ─────────────────────

    private void buildSourceButtons() {
        sourceButtons.clear();
        // TagSource.OFF is not among the choices, so a slot can only be emptied through the remove
        // button in the settings view.
        TagSource[] sources = {
                TagSource.PVPHQ, TagSource.MCTIERS, TagSource.MCPVP, TagSource.PVPTIERS, TagSource.SUBTIERS
        };
        // Stacks the buttons vertically around the screen centre: 5 * 20 + 4 * 4 = 116, so startY
        // = height / 2 - 58.
        int totalH = sources.length * PICKER_BH + (sources.length - 1) * PICKER_GAP;
        int startY = this.field_22790 / 2 - totalH / 2;

        for (int i = 0; i < sources.length; i++) {
            final TagSource source = sources[i];
            class_4185 button = class_4185.method_46430(
                    class_2561.method_43470(source.displayName()),
                    btn -> {
                        // Writes to the slot whose plus cell was clicked. setSlotSource also
                        // clears RankedCache, and the save and rebuild send the user back to the
                        // main view.
                        setSlotSource(editingSlotKind, editingSlotIndex, source);
                        PvpHQConfig.save();
                        activeSubScreen = SubScreen.MAIN;
                        method_25426();
                    }
            ).method_46434(this.field_22789 / 2 - PICKER_BW / 2, startY + i * (PICKER_BH + PICKER_GAP), PICKER_BW, PICKER_BH).method_46431();
            sourceButtons.add(button);
            method_37063(button);
        }
    }

    // ───────────────────── Submenü: Anzeige-Einstellungen ─────────────────────

    private void buildSettingsButtons() {
        DisplayMode mode = editingMode();
        TagSource source = editingSource();
        List<Kit> kits = getAvailableKits(source);

        modeButtons.clear();
        kitButtons.clear();

        // Centres the panel. For a width of 400, panelX = 80 and the buttons start at inner = 88.
        int panelX = this.field_22789 / 2 - SETTINGS_PW / 2;
        int inner = panelX + SETTINGS_PAD;
        settingsPanelX = panelX;
        settingsPanelW = SETTINGS_PW;

        // Fixed rows below the two header lines at y 20 and 34. The panel background starts at y
        // 40.
        modeLabelY = 46;
        modeRowY = modeLabelY + 14;
        // Three 72-wide buttons plus two gaps of 4 fill 224 pixels, exactly the inner width 240 -
        // 2 * 8.
        int modeBtnW = 72;
        for (int i = 0; i < VISIBLE_MODES.length; i++) {
            final DisplayMode candidate = VISIBLE_MODES[i];
            boolean active = candidate == mode;
            class_2561 label = active
                    ? class_2561.method_43470("» " + modeLabel(candidate)).method_27692(class_124.field_1060)
                    : class_2561.method_43470(modeLabel(candidate)).method_27692(class_124.field_1068);
            // A mode click only updates config and rebuilds, and the active button gets the marker
            // and colour. Leaving the screen saves the change.
            class_4185 button = class_4185.method_46430(
                    label,
                    btn -> { setSlotDisplayMode(editingSlotKind, editingSlotIndex, candidate); method_25426(); }
            ).method_46434(inner + i * (modeBtnW + 4), modeRowY, modeBtnW, 20).method_46431();
            modeButtons.add(button);
            method_37063(button);
        }

        // The next section starts 10 px below the mode row. Without a kit grid, the remove button
        // is placed from this y.
        int y = modeRowY + 20 + 10;
        kitLabelY = -1;
        kitRowY = -1;

        if (mode == DisplayMode.KIT) {
            kitLabelY = y;
            kitRowY = y + 14;

            // The kit list depends on the slot's source, so a stored scroll may exceed it. With 11
            // kits, maxScroll = 3 and a stored 5 is clamped to 3.
            int maxScroll = Math.max(0, kits.size() - MAX_KIT_VISIBLE);
            kitScroll = Math.max(0, Math.min(kitScroll, maxScroll));

            int gridW = SETTINGS_PW - SETTINGS_PAD * 2;
            int colGap = 4;
            // Two columns share the 224 inner width: (224 - 4) / 2 = 110 pixels each.
            int kitBtnW = (gridW - colGap) / 2;
            int kitBtnH = 16;

            // For 11 kits at scroll 3, visible = min(8, 8) = 8, showing kits 3..10. For 5 kits,
            // visible = 5.
            int visible = Math.min(MAX_KIT_VISIBLE, kits.size() - kitScroll);
            Kit currentKit = editingKit();
            for (int i = 0; i < visible; i++) {
                final Kit kit = kits.get(kitScroll + i);
                int col = i % 2;
                int row = i / 2;
                // Kits are compared by identity, which matches because the values come from the
                // Kit constants.
                boolean activeKit = kit == currentKit;
                class_2561 label = activeKit
                        ? class_2561.method_43470(kit.shortName()).method_27692(class_124.field_1060)
                        : class_2561.method_43470(kit.shortName()).method_27692(class_124.field_1068);
                class_4185 button = class_4185.method_46430(
                        label,
                        btn -> { setSlotKit(editingSlotKind, editingSlotIndex, kit); method_25426(); }
                ).method_46434(inner + col * (kitBtnW + colGap), kitRowY + row * (kitBtnH + 4), kitBtnW, kitBtnH).method_46431();
                kitButtons.add(button);
                method_37063(button);
            }
            // Rounds rows up: 5 visible kits fill 3 rows, so the next y is kitRowY + 3 * 20.
            int rows = (visible + 1) / 2;
            y = kitRowY + rows * (kitBtnH + 4);
        }

        // Removal sets the slot source to OFF, and the main view then shows a plus in its place.
        removeButton = class_4185.method_46430(
                class_2561.method_43470("Entfernen"),
                btn -> {
                    removeSlot(editingSlotKind, editingSlotIndex);
                    activeSubScreen = SubScreen.MAIN;
                    method_25426();
                }
        ).method_46434(inner, y + 8, SETTINGS_PW - SETTINGS_PAD * 2, PICKER_BH).method_46431();
        method_37063(removeButton);

        // The panel ends 8 px below the remove button, read back from the button. This lets the
        // panel grow or shrink with the kit grid.
        panelBottomY = removeButton.method_46427() + removeButton.method_25364() + 8;
    }

    // ───────────────────── Render-Funktionen ─────────────────────

    private void renderMain(class_332 guiGraphics, int mouseX, int mouseY) {
        guiGraphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 12, class_9848.method_61334(0xFFFFFF));

        // Nametag
        Rect box = layoutNametag();
        renderNametag(guiGraphics, box, mouseX, mouseY);

        int hintY = box.y() + box.h() + 4;
        guiGraphics.method_25300(this.field_22793, hoverHint, this.field_22789 / 2, hintY, class_9848.method_61334(0xAAAAAA));
    }

    private Rect layoutNametag() {
        class_310 client = class_310.method_1551();
        class_1657 player = client.field_1724;
        // A fixed placeholder name is used when no player exists.
        String name = player == null ? "Spieler" : player.method_5477().getString();

        List<NametagCell> cells = new ArrayList<>();
        // Only the lowest free slot on each side gets a plus cell. When all three prefix or suffix
        // slots are in use, that side has no plus.
        int freePrefix = firstFreePrefix();
        int freeSuffix = firstFreeSuffix();
        if (freePrefix >= 0) {
            cells.add(new NametagCell(null, CellKind.PLUS, 0, freePrefix, "+"));
        }
        // Occupied slots appear in index order, and empty ones in between are skipped. With prefix
        // 0 OFF and prefix 1 set, the cells read +, Prefix 2's source, then the name.
        for (int i = 0; i < 3; i++) {
            TagSource src = getPrefixSource(i);
            if (src != TagSource.OFF) {
                cells.add(new NametagCell(null, CellKind.PREFIX, 0, i, src.displayName()));
            }
        }
        cells.add(new NametagCell(null, CellKind.NAME, -1, -1, name));
        for (int i = 0; i < 3; i++) {
            TagSource src = getSuffixSource(i);
            if (src != TagSource.OFF) {
                cells.add(new NametagCell(null, CellKind.SUFFIX, 1, i, src.displayName()));
            }
        }
        if (freeSuffix >= 0) {
            cells.add(new NametagCell(null, CellKind.PLUS, 1, freeSuffix, "+"));
        }

        // Width = both box paddings + each cell's text width with its padding + gaps. Three cells
        // with text widths 6, 30 and 6 give 10 + 12 + 36 + 12 + 2 * 2 = 74.
        int totalW = BOX_PAD * 2;
        for (NametagCell cell : cells) {
            totalW += this.field_22793.method_1727(cell.text) + CELL_PAD * 2;
        }
        if (!cells.isEmpty()) {
            totalW += CELL_GAP * (cells.size() - 1);
        }
        // The box is capped at the screen width minus 32 but never drops below the name width plus
        // padding. Cells are still placed from boxX without that cap.
        int boxW = Math.max(Math.min(totalW, this.field_22789 - 32), this.field_22793.method_1727(name) + BOX_PAD * 2);
        int boxH = this.field_22793.field_1736 + 8;
        int boxX = this.field_22789 / 2 - boxW / 2;
        // The nametag sits 52 px above the figure's top edge, even when no figure exists.
        int boxY = modelY() - 52;

        nametagCells.clear();
        // The default hint is set here and replaced during rendering if the mouse is over a cell.
        hoverHint = "Klicke auf +, um eine Tierlist hinzuzufügen.";

        int x = boxX + BOX_PAD;
        for (NametagCell cell : cells) {
            int w = this.field_22793.method_1727(cell.text) + CELL_PAD * 2;
            // Second pass: each cell gets its rectangle left to right, advancing by width plus
            // CELL_GAP.
            nametagCells.add(new NametagCell(new Rect(x, boxY, w, boxH), cell.kind, cell.slotKind, cell.slotIndex, cell.text));
            x += w + CELL_GAP;
        }

        return new Rect(boxX, boxY, boxW, boxH);
    }

    /** Y-Position der Figur. */
    private int modelY() {
        // The y of the figure's top edge, the same value updateStatue uses.
        return this.field_22790 / 2 + 8;
    }

    private void renderNametag(class_332 guiGraphics, Rect box, int mouseX, int mouseY) {
        guiGraphics.method_25294(box.x(), box.y(), box.x() + box.w(), box.y() + box.h(), NAMETAG_COLOR);

        for (NametagCell cell : nametagCells) {
            // Hover is computed from this frame's mouse position and drives the highlight, the
            // text colour and the hint.
            boolean hover = cell.rect().contains(mouseX, mouseY);
            if (hover) {
                guiGraphics.method_25294(cell.rect().x(), cell.rect().y(), cell.rect().x() + cell.rect().w(),
                        cell.rect().y() + cell.rect().h(), 0x30FFFFFF);
            }

            // Prefix text is green, suffix text cyan, and the plus gray unless hovered.
            int textColor = switch (cell.kind()) {
                case PLUS -> hover ? 0xFFFFFFFF : 0xFFBBBBBB;
                case PREFIX -> 0xFF55FF55;
                case NAME -> 0xFFFFFFFF;
                case SUFFIX -> 0xFF55FFFF;
            };

            if (hover) {
                hoverHint = cell.kind() == CellKind.PLUS ? "Tierlist hinzufügen" : "Klicken für Einstellungen";
            }

            // Centres the text in its cell both horizontally and vertically.
            int tx = cell.rect().x() + (cell.rect().w() - this.field_22793.method_1727(cell.text())) / 2;
            int ty = cell.rect().y() + (cell.rect().h() - this.field_22793.field_1736) / 2;
            guiGraphics.method_51433(this.field_22793, cell.text(), tx, ty, class_9848.method_61334(textColor), true);
        }
    }

    private void renderSourcePickerOverlay(class_332 guiGraphics) {
        // The heading names the edited slot, for example "Prefix 1" for kind 0 and index 0.
        String kindLabel = slotLabel(editingSlotKind, editingSlotIndex);
        guiGraphics.method_27534(this.field_22793, class_2561.method_43470("Tierlist für " + kindLabel),
                this.field_22789 / 2, 20, class_9848.method_61334(0xFFFFFF));
        guiGraphics.method_27534(this.field_22793, class_2561.method_43470("Auswahl speichert und kehrt zum Menü zurück.").method_27692(class_124.field_1080),
                this.field_22789 / 2, 34, class_9848.method_61334(0xAAAAAA));

        Rect panel = pickerPanelRect();
        guiGraphics.method_25294(panel.x(), panel.y(), panel.x() + panel.w(), panel.y() + panel.h(), PANEL);
        guiGraphics.method_73198(panel.x(), panel.y(), panel.w(), panel.h(), PANEL_BORDER);
    }

    /**
     * Uses the same five-button height as buildSourceButtons and adds a 10 px margin on every
     * side.
     */
    private Rect pickerPanelRect() {
        int totalH = 5 * PICKER_BH + 4 * PICKER_GAP;
        int startY = this.field_22790 / 2 - totalH / 2;
        return new Rect(this.field_22789 / 2 - PICKER_BW / 2 - 10, startY - 10, PICKER_BW + 20, totalH + 20);
    }

    private void renderSlotSettingsOverlay(class_332 guiGraphics) {
        DisplayMode mode = editingMode();
        TagSource source = editingSource();

        guiGraphics.method_27534(this.field_22793, class_2561.method_43470(slotLabel(editingSlotKind, editingSlotIndex) + " — " + source.displayName()),
                this.field_22789 / 2, 20, class_9848.method_61334(0xFFFFFF));

        // The scroll hint appears only when the kits do not all fit, that is with more than eight.
        List<Kit> kits = getAvailableKits(source);
        if (kits.size() > MAX_KIT_VISIBLE) {
            guiGraphics.method_27534(this.field_22793, class_2561.method_43470("Mit dem Mausrad scrollen").method_27692(class_124.field_1063),
                    this.field_22789 / 2, 34, class_9848.method_61334(0x888888));
        }

        // The panel spans from y 40 down to panelBottomY, which buildSettingsButtons computed.
        guiGraphics.method_25294(settingsPanelX, 40, settingsPanelX + settingsPanelW, panelBottomY, PANEL);
        guiGraphics.method_73198(settingsPanelX, 40, settingsPanelW, panelBottomY - 40, PANEL_BORDER);

        guiGraphics.method_51433(this.field_22793, "Anzeige:", settingsPanelX + SETTINGS_PAD, modeLabelY, class_9848.method_61334(0xAAAAAA), true);

        if (mode == DisplayMode.KIT) {
            guiGraphics.method_51433(this.field_22793, "Kit:", settingsPanelX + SETTINGS_PAD, kitLabelY, class_9848.method_61334(0xAAAAAA), true);
        }
    }

    // ───────────────────── Submenü: Mindest-Tier ─────────────────────

    private void buildMinTierButtons() {
        minTierButtons.clear();
        Rect panel = minTierPanelRect();

        int gridW = 200;
        // Centres the 200-wide grid inside the panel. The grid starts 16 px below the panel top.
        int startX = panel.x() + (panel.w() - gridW) / 2;
        int startY = panel.y() + 16;

        // Five rows numbered 1 to 5 in three columns of LT, MT and HT identifiers. The labels are
        // colour-coded by minTierButtonLabel.
        String[][] grid = {
                {"LT1","MT1","HT1"}, {"LT2","MT2","HT2"}, {"LT3","MT3","HT3"},
                {"LT4","MT4","HT4"}, {"LT5","MT5","HT5"}
        };

        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[row].length; col++) {
                final String tierId = grid[row][col];
                class_4185 button = class_4185.method_46430(
                        minTierButtonLabel(tierId),
                        btn -> {
                            // Stores the identifier string itself, saves, and rebuilds so every
                            // label reflects the new minimum.
                            config.minimumTier(tierId);
                            PvpHQConfig.save();
                            method_25426();
                        }
                ).method_46434(startX + col * (MIN_TIER_BW + MIN_TIER_GAP), startY + row * (MIN_TIER_BH + MIN_TIER_GAP),
                        MIN_TIER_BW, MIN_TIER_BH).method_46431();
                minTierButtons.add(button);
                method_37063(button);
            }
        }

        // The off button sits 8 px below the grid: startY + 5 * 24 - 4 + 8 = startY + 124.
        int ausY = startY + grid.length * (MIN_TIER_BH + MIN_TIER_GAP) - MIN_TIER_GAP + 8;
        class_4185 ausButton = class_4185.method_46430(
                minTierAusLabel(),
                btn -> {
                    // An empty string means no minimum. Blank values show as "Aus" on the main
                    // button and mark the off button as active.
                    config.minimumTier("");
                    PvpHQConfig.save();
                    method_25426();
                }
        ).method_46434(startX, ausY, gridW, 20).method_46431();
        method_37063(ausButton);
    }

    private void renderMinTierOverlay(class_332 guiGraphics) {
        guiGraphics.method_27534(this.field_22793, class_2561.method_43470("Mindest-Tier auswählen"),
                this.field_22789 / 2, 20, class_9848.method_61334(0xFFFFFF));
        guiGraphics.method_27534(this.field_22793, class_2561.method_43470("Tiers unter diesem Wert werden ausgeblendet.").method_27692(class_124.field_1080),
                this.field_22789 / 2, 34, class_9848.method_61334(0xAAAAAA));

        Rect panel = minTierPanelRect();
        guiGraphics.method_25294(panel.x(), panel.y(), panel.x() + panel.w(), panel.y() + panel.h(), PANEL);
        guiGraphics.method_73198(panel.x(), panel.y(), panel.w(), panel.h(), PANEL_BORDER);
    }

    private Rect minTierPanelRect() {
        // gridH = 5 * 24 - 4 = 116. panelH adds a 16 top margin, an 8 gap, the 20-high off button
        // and a 16 bottom margin, giving 176.
        int gridH = 5 * (MIN_TIER_BH + MIN_TIER_GAP) - MIN_TIER_GAP;
        int panelH = gridH + 16 + 8 + 20 + 16;
        int panelY = this.field_22790 / 2 - panelH / 2;
        int panelX = this.field_22789 / 2 - MIN_TIER_PW / 2;
        return new Rect(panelX, panelY, MIN_TIER_PW, panelH);
    }

    private class_2561 minTierButtonLabel() {
        String value = config.minimumTier().isBlank() ? "Aus" : config.minimumTier();
        return class_2561.method_43470("Min. Tier: " + value);
    }

    /**
     * When no minimum parses, every tier shows in its own colour. The selected tier gets a marker
     * and green. Any other tier keeps its colour if its rankValue is at least the minimum's, and
     * is gray 0x555555 otherwise.
     */
    private class_2561 minTierButtonLabel(String tierId) {
        Optional<Tier> current = config.minimumTierParsed();
        if (current.isEmpty()) {
            // An identifier that Tier.parse rejects falls back to white here.
            int color = Tier.parse(tierId)
                    .map(t -> t.defaultColor(config.colorStyle())).orElse(0xFFFFFF);
            return class_2561.method_43470(tierId).method_27696(
                    class_2583.field_24360.method_27703(class_5251.method_27717(color)));
        } else if (tierId.equalsIgnoreCase(config.minimumTier())) {
            return class_2561.method_43470("» " + tierId)
                    .method_27696(class_2583.field_24360.method_10977(class_124.field_1060));
        } else {
            int color = Tier.parse(tierId)
                    .filter(t -> t.rankValue() >= current.get().rankValue())
                    .map(t -> t.defaultColor(config.colorStyle())).orElse(0x555555);
            return class_2561.method_43470(tierId).method_27696(
                    class_2583.field_24360.method_27703(class_5251.method_27717(color)));
        }
    }

    private class_2561 minTierAusLabel() {
        // The off button is highlighted whenever the stored minimum is blank.
        boolean active = config.minimumTier().isBlank();
        String label = active ? "» Aus (alle Tiers)" : "Aus (alle Tiers)";
        return class_2561.method_43470(label)
                .method_27692(active ? class_124.field_1060 : class_124.field_1080);
    }

    // ───────────────────── Daten / Helfer ─────────────────────

    private List<Kit> getAvailableKits(TagSource source) {
        // Uses the source's provider kits if one exists, else every Kit constant. Both are copied
        // into a new list.
        return source.provider()
                .map(p -> new ArrayList<>(p.kits()))
                .orElseGet(() -> new ArrayList<>(Arrays.asList(Kit.values())));
    }

    /**
     * Returns -1 when all three prefix slots are in use, which hides the prefix plus cell.
     */
    private int firstFreePrefix() {
        for (int i = 0; i < 3; i++) {
            if (getPrefixSource(i) == TagSource.OFF) return i;
        }
        return -1;
    }

    private int firstFreeSuffix() {
        for (int i = 0; i < 3; i++) {
            if (getSuffixSource(i) == TagSource.OFF) return i;
        }
        return -1;
    }

    /**
     * Slot indexes outside 0..2 read as OFF, so callers never need a range check.
     */
    private TagSource getPrefixSource(int index) {
        return switch (index) {
            case 0 -> config.prefixSource();
            case 1 -> config.prefix2Source();
            case 2 -> config.prefix3Source();
            default -> TagSource.OFF;
        };
    }

    private TagSource getSuffixSource(int index) {
        return switch (index) {
            case 0 -> config.suffixSource();
            case 1 -> config.suffix2Source();
            case 2 -> config.suffix3Source();
            default -> TagSource.OFF;
        };
    }

    /**
     * Kind 0 selects a prefix and any other value a suffix, so -1 reads suffix slots.
     */
    private TagSource editingSource() {
        return editingSlotKind == 0 ? getPrefixSource(editingSlotIndex) : getSuffixSource(editingSlotIndex);
    }

    /**
     * Unknown indexes fall back to HIGHEST on both sides.
     */
    private DisplayMode getSlotDisplayMode(int kind, int index) {
        if (kind == 0) {
            return switch (index) {
                case 0 -> config.prefixDisplayMode();
                case 1 -> config.prefix2DisplayMode();
                case 2 -> config.prefix3DisplayMode();
                default -> DisplayMode.HIGHEST;
            };
        }
        return switch (index) {
            case 0 -> config.suffixDisplayMode();
            case 1 -> config.suffix2DisplayMode();
            case 2 -> config.suffix3DisplayMode();
            default -> DisplayMode.HIGHEST;
        };
    }

    private DisplayMode editingMode() {
        return getSlotDisplayMode(editingSlotKind, editingSlotIndex);
    }

    /**
     * Fallback kits differ by side: DIAMOND_SMP for prefixes and SWORD for suffixes.
     */
    private Kit getSlotKit(int kind, int index) {
        if (kind == 0) {
            return switch (index) {
                case 0 -> config.prefixKit();
                case 1 -> config.prefix2Kit();
                case 2 -> config.prefix3Kit();
                default -> Kit.DIAMOND_SMP;
            };
        }
        return switch (index) {
            case 0 -> config.suffixKit();
            case 1 -> config.suffix2Kit();
            case 2 -> config.suffix3Kit();
            default -> Kit.SWORD;
        };
    }

    private Kit editingKit() {
        return getSlotKit(editingSlotKind, editingSlotIndex);
    }

    /**
     * Indexes outside 0..2 are ignored. RankedCache is cleared after every source change,
     * including removal through removeSlot.
     */
    private void setSlotSource(int kind, int index, TagSource source) {
        if (kind == 0) {
            switch (index) {
                case 0 -> config.prefixSource(source);
                case 1 -> config.prefix2Source(source);
                case 2 -> config.prefix3Source(source);
                default -> { }
            }
        } else {
            switch (index) {
                case 0 -> config.suffixSource(source);
                case 1 -> config.suffix2Source(source);
                case 2 -> config.suffix3Source(source);
                default -> { }
            }
        }
        RankedCache.clear();
    }

    /**
     * Unlike setSlotSource, a display-mode or kit change leaves RankedCache untouched.
     */
    private void setSlotDisplayMode(int kind, int index, DisplayMode mode) {
        if (kind == 0) {
            switch (index) {
                case 0 -> config.prefixDisplayMode(mode);
                case 1 -> config.prefix2DisplayMode(mode);
                case 2 -> config.prefix3DisplayMode(mode);
                default -> { }
            }
        } else {
            switch (index) {
                case 0 -> config.suffixDisplayMode(mode);
                case 1 -> config.suffix2DisplayMode(mode);
                case 2 -> config.suffix3DisplayMode(mode);
                default -> { }
            }
        }
    }

    private void setSlotKit(int kind, int index, Kit kit) {
        if (kind == 0) {
            switch (index) {
                case 0 -> config.prefixKit(kit);
                case 1 -> config.prefix2Kit(kit);
                case 2 -> config.prefix3Kit(kit);
                default -> { }
            }
        } else {
            switch (index) {
                case 0 -> config.suffixKit(kit);
                case 1 -> config.suffix2Kit(kit);
                case 2 -> config.suffix3Kit(kit);
                default -> { }
            }
        }
    }

    private void removeSlot(int kind, int index) {
        setSlotSource(kind, index, TagSource.OFF);
    }

    private String slotLabel(int kind, int index) {
        // Shows the index one-based: index 0 gives "Prefix 1".
        return (kind == 0 ? "Prefix " : "Suffix ") + (index + 1);
    }

    private String modeLabel(DisplayMode mode) {
        // Covers every DisplayMode constant, including AUTO, which the settings row never offers.
        return switch (mode) {
            case HIGHEST -> "Höchstes";
            case GLOBAL -> "Global";
            case KIT -> "Kit";
            case AUTO -> "Auto";
        };
    }

    private class_2561 themeButtonLabel() {
        // Builds "style label: style name" from translation keys, the last one taken from the enum
        // name of the current style.
        return class_2561.method_43471("config.pvphqtagger.colorStyle")
                .method_10852(class_2561.method_43470(": "))
                .method_10852(class_2561.method_43471("config.pvphqtagger.colorStyle." + config.colorStyle().name()));
    }

    // ───────────────────── Interaktion / Navigation ─────────────────────

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();
        int button = event.method_74245();
        // A left click in the main view checks the cells in order and the first hit wins. A plus
        // opens the picker for its free slot, a tag opens its settings, and the name cell falls
        // through to super.
        if (button == 0 && activeSubScreen == SubScreen.MAIN) {
            for (NametagCell cell : nametagCells) {
                if (!cell.rect().contains(mouseX, mouseY)) continue;
                if (cell.kind() == CellKind.PLUS) {
                    editingSlotKind = cell.slotKind();
                    editingSlotIndex = cell.slotIndex();
                    activeSubScreen = SubScreen.SOURCE_PICKER;
                    method_25426();
                    return true;
                }
                if (cell.kind() == CellKind.PREFIX || cell.kind() == CellKind.SUFFIX) {
                    editingSlotKind = cell.slotKind();
                    editingSlotIndex = cell.slotIndex();
                    activeSubScreen = SubScreen.SLOT_SETTINGS;
                    method_25426();
                    return true;
                }
            }
        }

        // A right click in any sub-screen acts like the back button.
        if (button == 1 && activeSubScreen != SubScreen.MAIN) {
            onBack();
            return true;
        }

        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The wheel scrolls only the kit grid, and only while the settings view shows it.
        if (activeSubScreen == SubScreen.SLOT_SETTINGS && editingMode() == DisplayMode.KIT) {
            int maxScroll = Math.max(0, getAvailableKits(editingSource()).size() - MAX_KIT_VISIBLE);
            // A positive scrollY moves toward the first kit, and the result is clamped. From
            // kitScroll 2, scrollY 1 gives 1, and scrollY 5 stops at 0.
            kitScroll = Math.max(0, Math.min(maxScroll, kitScroll - (int) scrollY));
            // A rebuild is needed to recreate the kit buttons at the new offset.
            method_25426();
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * The main view closes the screen, and any sub-screen returns to the main view.
     */
    private void onBack() {
        if (activeSubScreen == SubScreen.MAIN) {
            method_25419();
        } else {
            activeSubScreen = SubScreen.MAIN;
            method_25426();
        }
    }

    private void openAdvanced() {
        // Saves first, then opens the advanced screen with this screen as its parent.
        PvpHQConfig.save();
        class_310.method_1551().method_1507(PvpHQConfigScreen.create(this));
    }

    @Override
    public void method_25419() {
        // Saves pending edits, including display-mode, kit and removal changes, before showing the
        // parent screen.
        PvpHQConfig.save();
        class_310.method_1551().method_1507(this.parent);
    }

    @Override
    public boolean method_25421() {
        return true;
    }
}
