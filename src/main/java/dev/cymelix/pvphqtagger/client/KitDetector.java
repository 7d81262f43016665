package dev.cymelix.pvphqtagger.client;

import dev.cymelix.pvphqtagger.api.Kit;

import java.util.Optional;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5455;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9334;

/**
 * Erkennt anhand des Spieler-Inventars, welches Kit gespielt wird.
 * <p>
 * Priorisierungslogik: spezifischere Kombinationen werden zuerst geprueft,
 * damit das eigene Inventar nicht falsch klassifiziert wird.
 */
public final class KitDetector {

    private KitDetector() {
    }

    /**
     * Erkennt das Kit anhand der Spieler-Inventory.
     * <p>
     * Priorisierung (spezifischere Kombos zuerst):
     * <ol>
     *   <li>OGV — Diamond-Rüstung komplett + >=8 Diamond-Rüstungsteile + Bow + Strength II + Speed II + lange Fire Resistance</li>
     *   <li>SMP — Schwert mit und ohne Knockback + Netherite-Rüstung komplett + XP-Bottles + Goldene Aepfel + lange Fire Resistance</li>
     *   <li>NETHERITE_POT — Netherite-Rüstung komplett + Splash Strength II + genau 1 Schwert, KEIN: Cobweb/Axt/Bow/Crossbow/Mace</li>
     *   <li>POT — Diamond-Rüstung komplett + Splash Strength II + genau 1 Schwert, KEIN: Cobweb/Axt/Bow/Crossbow/Mace</li>
     *   <li>SPEED — Diamond-Helm/-Brustplatte/-Stiefel + Eisen-Hose + Diamond-Schwert, genau 3 Diamond-Rüstungsteile</li>
     *   <li>UHC — Gold-Apple + Cobweb + Crossbow + Bow + Diamond-Rüstung komplett + Axt + Schwert + Bucket</li>
     *   <li>DIAMOND_SMP — Axt + Diamond-Rüstung komplett + Schwert + Netherite-Spitzhacke + Goldene Aepfel + Cobweb + Chorus</li>
     *   <li>MACE — >=2 Mace (Densität 5, Breach 4) + Netherite-Rüstung komplett</li>
     *   <li>SPEAR_MACE — Spear + Mace</li>
     *   <li>DIAMOND_VANILLA — End Crystal + Diamond-Rüstung komplett</li>
     *   <li>VANILLA — End Crystal + Netherite-Rüstung komplett</li>
     *   <li>AXE — genau: Diamond-Sword + Diamond-Axe + Crossbow + Bow + alle Diamond-Rüstung, KEIN: Gold-Apple/Cobweb/Bucket/Chorus/End-Crystal/Netherite-Pick</li>
     *   <li>ELYTRA — Elytra + Bow + Crossbow + LeatherChest</li>
     *   <li>BOW — genau: 1 Bow + mindestens 1 Eisen-Rüstungsteil, KEIN: Diamond-Schwert/Axt/Crossbow/Mace/Trident/Spear/Elytra/LeatherChest/NetheritePick/EndCrystal/Cobweb/Chorus/GoldApple/Bucket/Strength II/Speed II/Fire Resistance</li>
     *   <li>TRIDENT — Trident</li>
     *   <li>SWORD — Diamond-Sword + Diamond-Rüstung komplett mit Protection IV, KEIN: Axt/Crossbow/Bow/Arrows/Mace/Trident/Spear/Elytra/LeatherChest/NetheritePick/EndCrystal/Cobweb/Chorus/Bucket/Strength II/Speed II/Fire Resistance</li>
     * </ol>
     * Gibt {@link Optional#empty()} zurueck, wenn kein eindeutiges Kit erkannt wird.
     */
    public static Optional<Kit> detect() {
        // Empty when no client player exists.
        class_310 minecraft = class_310.method_1551();
        class_1657 player = minecraft.field_1724;
        if (player == null) {
            return Optional.empty();
        }
        return detectFromInventory(player);
    }

    private static Optional<Kit> detectFromInventory(class_1657 player) {
        class_1661 inventory = player.method_31548();
        class_5455 registries = player.method_73183().method_30349();

        // Enchantment-Holder fuer spezifische Checks
        class_7225.class_7226<class_1887> enchants = registries.method_30530(class_7924.field_41265);
        // A missing holder changes the outcome in different ways. Without knockback, every sword
        // counts as without knockback, so SMP cannot match. Without protection, the Protection IV
        // check never fails. Without density or breach, MACE cannot match.
        class_6880<class_1887> protection = enchants.method_46746(class_1893.field_9111).orElse(null);
        class_6880<class_1887> knockback = enchants.method_46746(class_1893.field_9121).orElse(null);
        class_6880<class_1887> density = enchants.method_46746(class_1893.field_50157).orElse(null);
        class_6880<class_1887> breach = enchants.method_46746(class_1893.field_50158).orElse(null);

        // Zählwerte sammeln (fehlende Werte bedeuten 0 = nicht vorhanden)
        int diamondSwordCount = 0;
        int diamondAxeCount = 0;
        int crossbowCount = 0;
        int bowCount = 0;
        int arrowCount = 0;
        int goldenAppleCount = 0;
        int bucketCount = 0;
        int endCrystalCount = 0;
        int cobwebCount = 0;
        int chorusCount = 0;
        int maceCount = 0;
        int xpBottleCount = 0;
        int netheriteSwordCount = 0;
        boolean hasMaceDensity5 = false;
        boolean hasMaceBreach4 = false;
        boolean hasElytra = false;
        boolean hasLeatherChest = false;
        boolean hasSwordWithKB = false;
        boolean hasSwordWithoutKB = false;

        // Rüstungscheck
        int diamondArmorCount = 0;
        int netheriteArmorCount = 0;
        boolean hasDiamondHelmet = false;
        boolean hasDiamondChest = false;
        boolean hasDiamondLeggings = false;
        boolean hasDiamondBoots = false;
        boolean hasIronHelmet = false;
        boolean hasIronChest = false;
        boolean hasIronLeggings = false;
        boolean hasIronBoots = false;
        boolean hasNetheriteHelmet = false;
        boolean hasNetheriteChest = false;
        boolean hasNetheriteLeggings = false;
        boolean hasNetheriteBoots = false;
        // Starts true and is only cleared by a diamond piece below Protection IV, so it is
        // vacuously true without diamond armour. SWORD pairs it with fullDiamondArmor for that
        // reason.
        boolean allDiamondArmorProt4 = true;

        // Pot-spezifische Flags
        boolean hasStrengthII = false;
        boolean hasSpeedII = false;
        boolean hasLongFireRes = false;
        
        // Tracker für weitere Kits
        boolean hasNetheritePick = false;
        boolean hasSpear = false;
        boolean hasTrident = false;
        boolean hasSplashStrengthII = false;

        // Items count wherever they sit in the inventory; no slot position is checked.
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack.method_7960()) {
                continue;
            }
            class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
            // The path is empty when the item has no id, and it then matches nothing in the spear
            // check.
            String itemPath = id != null ? id.method_12832() : "";

            // Level 0 means the enchantment is absent. Diamond and netherite swords both feed the
            // knockback flags, so SMP can match with one sword of each material.
            if (stack.method_31574(class_1802.field_8802)) {
                diamondSwordCount++;
                if (knockback != null && class_1890.method_8225(knockback, stack) > 0) {
                    hasSwordWithKB = true;
                } else {
                    hasSwordWithoutKB = true;
                }
            }
            if (stack.method_31574(class_1802.field_22022)) {
                netheriteSwordCount++;
                if (knockback != null && class_1890.method_8225(knockback, stack) > 0) {
                    hasSwordWithKB = true;
                } else {
                    hasSwordWithoutKB = true;
                }
            }
            if (stack.method_31574(class_1802.field_8556)) {
                diamondAxeCount++;
            }
            if (stack.method_31574(class_1802.field_8399)) {
                crossbowCount++;
            }
            if (stack.method_31574(class_1802.field_8102)) {
                bowCount++;
            }
            if (stack.method_31574(class_1802.field_8107)) {
                arrowCount++;
            }
            if (stack.method_31574(class_1802.field_8463)) {
                goldenAppleCount++;
            }
            // Any of these four bucket items counts toward the same total.
            if (stack.method_31574(class_1802.field_8550) || stack.method_31574(class_1802.field_8705)
                    || stack.method_31574(class_1802.field_8187) || stack.method_31574(class_1802.field_27876)) {
                bucketCount++;
            }
            if (stack.method_31574(class_1802.field_8301)) {
                endCrystalCount++;
            }
            if (stack.method_31574(class_1802.field_8786)) {
                cobwebCount++;
            }
            if (stack.method_31574(class_1802.field_8233)) {
                chorusCount++;
            }
            if (stack.method_31574(class_1802.field_8287)) {
                xpBottleCount++;
            }
            if (stack.method_31574(class_1802.field_8833)) {
                hasElytra = true;
            }
            if (stack.method_31574(class_1802.field_8577)) {
                hasLeatherChest = true;
            }
            if (stack.method_31574(class_1802.field_22024)) {
                hasNetheritePick = true;
            }
            if (stack.method_31574(class_1802.field_8547)) {
                hasTrident = true;
            }
            // Any item whose registry path contains "spear" sets this flag, whatever its material.
            if (itemPath.contains("spear")) {
                hasSpear = true;
            }
            if (stack.method_31574(class_1802.field_49814)) {
                maceCount++;
                // One mace must reach Density 5 and one must reach Breach 4, but they may be
                // different maces.
                if (density != null && class_1890.method_8225(density, stack) >= 5) {
                    hasMaceDensity5 = true;
                }
                if (breach != null && class_1890.method_8225(breach, stack) >= 4) {
                    hasMaceBreach4 = true;
                }
            }

            // else-if suffices because a stack is one item. Every diamond piece, spare or not,
            // raises diamondArmorCount.
            if (stack.method_31574(class_1802.field_8805)) {
                hasDiamondHelmet = true;
                diamondArmorCount++;
                if (protection != null && class_1890.method_8225(protection, stack) < 4) {
                    allDiamondArmorProt4 = false;
                }
            } else if (stack.method_31574(class_1802.field_8058)) {
                hasDiamondChest = true;
                diamondArmorCount++;
                if (protection != null && class_1890.method_8225(protection, stack) < 4) {
                    allDiamondArmorProt4 = false;
                }
            } else if (stack.method_31574(class_1802.field_8348)) {
                hasDiamondLeggings = true;
                diamondArmorCount++;
                if (protection != null && class_1890.method_8225(protection, stack) < 4) {
                    allDiamondArmorProt4 = false;
                }
            } else if (stack.method_31574(class_1802.field_8285)) {
                hasDiamondBoots = true;
                diamondArmorCount++;
                if (protection != null && class_1890.method_8225(protection, stack) < 4) {
                    allDiamondArmorProt4 = false;
                }
            }

            if (stack.method_31574(class_1802.field_22027)) {
                hasNetheriteHelmet = true;
                netheriteArmorCount++;
            }
            if (stack.method_31574(class_1802.field_22028)) {
                hasNetheriteChest = true;
                netheriteArmorCount++;
            }
            if (stack.method_31574(class_1802.field_22029)) {
                hasNetheriteLeggings = true;
                netheriteArmorCount++;
            }
            if (stack.method_31574(class_1802.field_22030)) {
                hasNetheriteBoots = true;
                netheriteArmorCount++;
            }

            if (stack.method_31574(class_1802.field_8743)) {
                hasIronHelmet = true;
            }
            if (stack.method_31574(class_1802.field_8523)) {
                hasIronChest = true;
            }
            if (stack.method_31574(class_1802.field_8396)) {
                hasIronLeggings = true;
            }
            if (stack.method_31574(class_1802.field_8660)) {
                hasIronBoots = true;
            }

            // Tränke über potion_contents
            class_1844 contents = stack.method_58694(class_9334.field_49651);
            // Only stacks with a base potion are checked, and only that base is compared. Strength
            // II on any potion item sets hasStrengthII, while the splash flag also needs the
            // splash potion item.
            if (contents != null && contents.comp_2378().isPresent()) {
                boolean splash = stack.method_31574(class_1802.field_8436);
                if (contents.method_57401(class_1847.field_8993)) {
                    hasStrengthII = true;
                    if (splash) {
                        hasSplashStrengthII = true;
                    }
                }
                if (contents.method_57401(class_1847.field_8966)) {
                    hasSpeedII = true;
                }
                if (contents.method_57401(class_1847.field_8969)) {
                    hasLongFireRes = true;
                }
            }
        }

        // A full set means at least one of each piece anywhere in the inventory. The checks below
        // return on the first match, so their order settles inventories that fit several kits.
        boolean fullDiamondArmor = hasDiamondHelmet && hasDiamondChest && hasDiamondLeggings && hasDiamondBoots;
        boolean fullNetheriteArmor = hasNetheriteHelmet && hasNetheriteChest && hasNetheriteLeggings && hasNetheriteBoots;
        // This merges both sword materials, so the pot kits need exactly one sword of either kind
        // in total.
        int swordCount = diamondSwordCount + netheriteSwordCount;

        // 1. OGV: Diamond Armor (4/4) + >= 8 Diamond-Armor-Pieces + Bow + Strength II + Speed II + Fire Resistance
        if (fullDiamondArmor && diamondArmorCount >= 8 && bowCount >= 1
                && hasStrengthII && hasSpeedII && hasLongFireRes) {
            // Reaching eight diamond armour counts needs more than one set, e.g. two full sets.
            return Optional.of(Kit.OGV);
        }

        // 2. SMP: Schwert mit und ohne Knockback + Netherite Armor + XP Bottles + Golden Apple + Fire Resistance
        if (hasSwordWithKB && hasSwordWithoutKB && fullNetheriteArmor && xpBottleCount > 0
                && goldenAppleCount > 0 && hasLongFireRes) {
            return Optional.of(Kit.SMP);
        }

        // 3. NETHERITE_POT: Netherite Armor (4/4) + mind. 1 Splash Strength II
        // genau 1 Schwert, kein Cobweb/Axt/Bow/Crossbow/Mace
        if (fullNetheriteArmor && hasSplashStrengthII && swordCount == 1 
                && cobwebCount == 0 && diamondAxeCount == 0 && bowCount == 0 
                && crossbowCount == 0 && maceCount == 0) {
            // Tested before POT, so an inventory holding both full sets that meets both checks is
            // NETHERITE_POT.
            return Optional.of(Kit.NETHERITE_POT);
        }

        // 4. POT: Diamond Armor (4/4) + mind. 1 Splash Strength II
        // genau 1 Schwert, kein Cobweb/Axt/Bow/Crossbow/Mace
        if (fullDiamondArmor && hasSplashStrengthII && swordCount == 1 
                && cobwebCount == 0 && diamondAxeCount == 0 && bowCount == 0 
                && crossbowCount == 0 && maceCount == 0) {
            return Optional.of(Kit.POT);
        }

        // 5. SPEED: Diamond Helm/Chest/Boots + Iron Leggings + Diamond Sword, genau 3 Diamond-Teile
        if (hasDiamondHelmet && hasDiamondChest && hasDiamondBoots && hasIronLeggings && diamondSwordCount >= 1 && diamondArmorCount == 3) {
            // diamondArmorCount == 3 rules out any diamond leggings and any spare diamond piece.
            return Optional.of(Kit.SPEED);
        }

        // 6. UHC: Gold-Apple + Cobweb + Crossbow + Bow + Diamond-Rüstung komplett + Axe + Sword + Bucket
        if (goldenAppleCount > 0 && cobwebCount > 0 && crossbowCount >= 1 && bowCount >= 1
                && fullDiamondArmor && diamondSwordCount >= 1 && diamondAxeCount >= 1
                && bucketCount >= 1) {
            return Optional.of(Kit.UHC);
        }

        // 7. DIAMOND_SMP: Axt + Diamond-Rüstung komplett + Schwert + Netherite-Spitzhacke + Goldene Aepfel + Cobweb + Chorus
        if (diamondAxeCount >= 1 && diamondSwordCount >= 1 && fullDiamondArmor
                && hasNetheritePick && goldenAppleCount > 0 && cobwebCount > 0 && chorusCount > 0) {
            return Optional.of(Kit.DIAMOND_SMP);
        }

        // 8. MACE: >=2 Mace mit Densität 5 + Breach 4 + Netherite-Rüstung komplett
        if (maceCount >= 2 && hasMaceDensity5 && hasMaceBreach4 && fullNetheriteArmor) {
            // Tested before SPEAR_MACE, so maces plus a spear with a full netherite set give MACE.
            return Optional.of(Kit.MACE);
        }

        // 9. SPEAR_MACE: Spear + Mace
        if (hasSpear && maceCount >= 1) {
            return Optional.of(Kit.SPEAR_MACE);
        }

        // 10. DIAMOND_VANILLA: End Crystal + Diamond-Rüstung komplett
        if (endCrystalCount >= 1 && fullDiamondArmor) {
            // Tested before VANILLA, so crystals with both full sets give DIAMOND_VANILLA.
            return Optional.of(Kit.DIAMOND_VANILLA);
        }

        // 11. VANILLA: End Crystal + Netherite-Rüstung komplett
        if (endCrystalCount >= 1 && fullNetheriteArmor) {
            return Optional.of(Kit.VANILLA);
        }

        // 12. AXE: genau 1 Diamond-Sword + 1 Diamond-Axe + 1 Crossbow + 1 Bow + alle Diamond-Rüstung
        //    KEIN: Gold-Apple, Cobweb, Bucket, Chorus, End-Crystal, Netherite-Pick
        if (diamondSwordCount == 1 && diamondAxeCount == 1 && crossbowCount == 1 && bowCount == 1 && fullDiamondArmor
                && goldenAppleCount == 0 && cobwebCount == 0 && bucketCount == 0
                && chorusCount == 0 && endCrystalCount == 0
                && !hasNetheritePick) {
            // Exact counts: a second slot of bows, crossbows, diamond swords or diamond axes
            // breaks this match.
            return Optional.of(Kit.AXE);
        }

        // 13. ELYTRA: Elytra + Bow + Crossbow + LeatherChest
        if (hasElytra && bowCount >= 1 && crossbowCount >= 1 && hasLeatherChest) {
            return Optional.of(Kit.ELYTRA);
        }

        // 14. BOW: genau 1 Bow + mindestens 1 Eisen-Rüstungsteil
        //    KEIN: Diamond-Schwert, Axt, Crossbow, Mace, Trident, Spear, Elytra, LeatherChest,
        //          NetheritePick, EndCrystal, Cobweb, Chorus, GoldApple, Bucket,
        //          Strength II, Speed II, Fire Resistance
        boolean hasIronArmor = hasIronHelmet || hasIronChest || hasIronLeggings || hasIronBoots;
        if (bowCount == 1 && hasIronArmor
                && diamondSwordCount == 0 && diamondAxeCount == 0 && crossbowCount == 0
                && maceCount == 0 && !hasTrident && !hasSpear && !hasElytra
                && !hasLeatherChest && !hasNetheritePick && endCrystalCount == 0
                && cobwebCount == 0 && chorusCount == 0 && goldenAppleCount == 0 && bucketCount == 0
                && !hasStrengthII && !hasSpeedII && !hasLongFireRes) {
            // The potion flags are set by any potion item, so even one Strength II, Speed II or
            // long Fire Resistance potion rules out BOW.
            return Optional.of(Kit.BOW);
        }
        
        // 15. TRIDENT: Trident
        if (hasTrident) {
            // Needs nothing but a trident, so any trident inventory not matched above ends here,
            // and SWORD never sees one.
            return Optional.of(Kit.TRIDENT);
        }

        // 16. SWORD: mind. 1 Diamond-Sword + Diamond-Rüstung komplett mit Protection IV
        //    KEIN: Axt, Crossbow, Bow, Arrows, Mace, Trident, Spear, Elytra, LeatherChest,
        //          NetheritePick, EndCrystal, Cobweb, Chorus, Bucket
        //          Strength II, Speed II, Fire Resistance
        if (diamondSwordCount >= 1 && fullDiamondArmor && allDiamondArmorProt4
                && diamondAxeCount == 0 && crossbowCount == 0 && bowCount == 0
                && arrowCount == 0 && maceCount == 0 && !hasTrident && !hasSpear
                && !hasElytra && !hasLeatherChest && !hasNetheritePick
                && endCrystalCount == 0 && cobwebCount == 0 && chorusCount == 0
                && bucketCount == 0
                && !hasStrengthII && !hasSpeedII && !hasLongFireRes) {
            // Golden apples are not excluded here, unlike for BOW.
            return Optional.of(Kit.SWORD);
        }

        // Also returned for an empty inventory.
        return Optional.empty();
    }
}
