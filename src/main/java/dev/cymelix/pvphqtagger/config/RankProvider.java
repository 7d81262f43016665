/*
 * Lists each rank provider with a display name and its kits in display order. PvpHQConfig keeps
 * one provider in its legacy provider field and maps it to the prefix slot through TagSource.from.
 * Its activeProviders method collects the providers of all six slots.
 */
package dev.cymelix.pvphqtagger.config;

import com.google.gson.annotations.SerializedName;

import dev.cymelix.pvphqtagger.api.Kit;

import java.util.List;

/**
 * All tag providers the tagger knows.
 */
public enum RankProvider {
    PVPHQ("PvPHQ"),

    /**
     * Gson reads and writes this constant as "MCTIERS", so renaming the constant leaves stored
     * config values unchanged.
     */
    @SerializedName("MCTIERS")
    MCTIERS("MCTiers"),
    MCPVP("MCPVP"),
    PVPTIERS("PvPTiers"),
    SUBTIERS("SubTiers");

    private final String displayName;

    RankProvider(String displayName) {
        this.displayName = displayName;
    }

    /** Human-readable provider name. */
    public String displayName() {
        return displayName;
    }

    /**
     * Kits of this provider, in display order.
     */
    public List<Kit> kits() {
        // The switch expression has no default, so adding a constant without a case fails to
        // compile.
        return switch (this) {
            case PVPHQ -> List.of(Kit.SWORD, Kit.AXE, Kit.MACE, Kit.SPEAR_MACE, Kit.UHC, Kit.NETHERITE_POT, Kit.POT, Kit.SMP, Kit.DIAMOND_SMP, Kit.HT_CART, Kit.VANILLA);
            case MCTIERS -> List.of(Kit.VANILLA, Kit.UHC, Kit.POT, Kit.NETHERITE_POT, Kit.SMP, Kit.SWORD, Kit.AXE, Kit.MACE);
            case MCPVP -> List.of(Kit.SWORD, Kit.AXE, Kit.UHC, Kit.VANILLA, Kit.MACE, Kit.POT, Kit.NETHERITE_POT, Kit.SMP);
            case PVPTIERS -> List.of(Kit.VANILLA, Kit.SWORD, Kit.UHC, Kit.POT, Kit.NETHERITE_POT, Kit.SMP, Kit.AXE, Kit.MACE);
            case SUBTIERS -> List.of(Kit.HT_CART, Kit.DIAMOND_VANILLA, Kit.DEBUFF, Kit.ELYTRA,
                    Kit.SPEED, Kit.CREEPER, Kit.MANHUNT, Kit.DIAMOND_SMP, Kit.BOW, Kit.BED, Kit.OGV, Kit.TRIDENT);
        };
    }
}
