// Stand-in for Cloth Config's screen: one tab per category; every entry is a button reading "<label>: <value>"
// (a click steps a toggle or enum), sub-categories are drawn headings; "Save" saves all and returns to the parent.
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4185;

public final class ClothConfigScreen extends class_437 {
    private static final int TOP = 52, ROW = 22, COLUMN = 210;
    private final class_437 parent;
    private final Map<class_2561, List<ConfigEntry<?>>> tabs;
    private final Runnable savingRunnable;
    private final List<Object[]> headings = new ArrayList<>();
    private class_2561 selected;

    public ClothConfigScreen(class_437 parent, class_2561 title, Map<class_2561, List<ConfigEntry<?>>> tabs, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.tabs = tabs;
        this.savingRunnable = savingRunnable;
        this.selected = tabs.keySet().stream().findFirst().orElse(null);
    }

    @Override
    protected void method_25426() {
        headings.clear();
        int x = 10;
        for (class_2561 tab : tabs.keySet()) {
            class_4185 button = method_37063(class_4185.method_46430(tab, b -> {
                selected = tab;
                method_25423(field_22789, field_22790);
            }).method_46434(x, 24, 100, 20).method_46431());
            button.field_22763 = tab != selected;
            x += 105;
        }
        int rows = (field_22790 - TOP - 30) / ROW, slot = 0;
        for (ConfigEntry<?> entry : selected == null ? List.<ConfigEntry<?>>of() : tabs.get(selected)) {
            slot = place(entry, slot, rows);
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("Save"), b -> save())
                .method_46434(field_22789 / 2 - 50, field_22790 - 26, 100, 20).method_46431());
    }

    /**
     * Unlike Cloth Config, which shows a sub-category as a collapsible entry in one scrolling
     * list, this stub always shows its entries under a drawn heading, in columns of rows slots:
     * with rows 7, slot 9 lands at x 220, y 96.
     */
    private int place(ConfigEntry<?> entry, int slot, int rows) {
        int x = 10 + slot / rows * COLUMN, y = TOP + slot % rows * ROW;
        if (entry.children.isEmpty()) {
            method_37063(class_4185.method_46430(class_2561.method_43470(entry.text()), b -> {
                entry.click();
                b.method_25355(class_2561.method_43470(entry.text()));
            }).method_46434(x, y, 200, 20).method_46431());
            return slot + 1;
        }
        headings.add(new Object[] {entry.label, x, y + 6});
        slot++;
        for (ConfigEntry<?> child : entry.children) slot = place(child, slot, rows);
        return slot;
    }

    private void save() {
        tabs.values().forEach(entries -> entries.forEach(ConfigEntry::save));
        savingRunnable.run();
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_27534(field_22793, field_22785, field_22789 / 2, 8, 0xFFFFFFFF);
        for (Object[] h : headings) context.method_51439(field_22793, (class_2561) h[0], (int) h[1], (int) h[2], 0xFFFFFFFF, true);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    // Escape leaves without saving.
    @Override
    public void method_25419() { field_22787.method_1507(parent); }
}
