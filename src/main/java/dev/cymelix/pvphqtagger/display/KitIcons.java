/*
 * Turns a Kit, or its API key string, into an inline class_2561 showing the kit's sprite, into an
 * item stack, or into a draw at screen coordinates. The component and draw paths both pick the
 * texture through atlas() and sprite(). BED uses an entity bed texture from one atlas, while every
 * other kit uses an item sprite from another. String overloads go through Kit.fromApiKey, so an
 * unknown key yields empty or draws nothing. A draw falls back to the stack from stack() when the
 * sprite lookup or blit throws.
 */
package dev.cymelix.pvphqtagger.display;

import dev.cymelix.pvphqtagger.api.Kit;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1058;
import net.minecraft.class_10725;
import net.minecraft.class_10799;
import net.minecraft.class_11723;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

public final class KitIcons {
    /**
     * Serves both as the shadow in component styles and as the tint of the offset copy drawn
     * behind icons.
     */
    private static final int SHADOW_COLOR = 0xC0222222;
    /**
     * The shadow copy sits this many pixels right of and below the icon.
     */
    private static final int SHADOW_OFFSET = 1;

    private KitIcons() {
    }

    public static Optional<class_2561> of(String apiKey) {
        return of(apiKey, false);
    }

    public static Optional<class_2561> of(String apiKey, boolean shadow) {
        return Kit.fromApiKey(apiKey).map(kit -> of(kit, shadow));
    }

    public static class_2561 of(Kit kit) {
        return of(kit, false);
    }

    /**
     * The style is built from field_24360 with 0xFFFFFF, and SHADOW_COLOR is added only when
     * shadow is set. The style then wraps the atlas and sprite pair that the draw path also uses.
     */
    public static class_2561 of(Kit kit, boolean shadow) {
        class_2583 style = class_2583.field_24360.method_36139(0xFFFFFF);
        if (shadow) {
            style = style.method_65302(SHADOW_COLOR);
        }
        return class_2561.method_74062(new class_11723(atlas(kit), sprite(kit))).method_27696(style);
    }

    public static Optional<class_1799> stack(String apiKey) {
        return Kit.fromApiKey(apiKey).map(KitIcons::stack);
    }

    /**
     * POT and DEBUFF share field_8436 and differ only in the RGB value stored in their potion
     * component. VANILLA and HT_CART get the extra model-data component. All other kits take the
     * plain item from item().
     */
    public static class_1799 stack(Kit kit) {
        return switch (kit) {
            case POT    -> potionStack(class_1802.field_8436, 0xFFFF3030);
            case DEBUFF -> potionStack(class_1802.field_8436, 0xFF8B4513);
            case VANILLA, HT_CART -> withCustomModelData(item(kit));
            default     -> new class_1799(item(kit));
        };
    }

    /**
     * Stores a single float of 1.0f; the other three lists stay empty.
     */
    private static class_1799 withCustomModelData(class_1792 item) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49637,
                new class_9280(List.of(1.0f), List.of(), List.of(), List.of()));
        return stack;
    }

    /**
     * The colour goes in the second Optional of class_1844, and every other part is left empty.
     */
    private static class_1799 potionStack(class_1792 item, int rgb) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49651,
                new class_1844(Optional.empty(), Optional.of(rgb), List.of(), Optional.empty()));
        return stack;
    }

    public static void render(class_332 graphics, String apiKey, int x, int y) {
        Kit.fromApiKey(apiKey).ifPresent(kit -> render(graphics, kit, x, y));
    }

    /**
     * The shadow is drawn first so the icon lands on top of it; BED gets no shadow.
     */
    public static void render(class_332 graphics, Kit kit, int x, int y) {
        if (kit != Kit.BED) {
            blitDropShadow(graphics, kit, x, y);
        }
        blit(graphics, kit, x, y);
    }

    /**
     * The sprite is looked up in its atlas on each call and drawn at 16x16. Any RuntimeException
     * from the lookup or the draw makes it draw the full item stack at the same position instead.
     */
    private static void blit(class_332 graphics, Kit kit, int x, int y) {
        try {
            class_2960 spriteId = sprite(kit);
            class_1058 sprite = class_310.method_1551()
                    .method_72703()
                    .method_73025(atlas(kit))
                    .method_4608(spriteId);
            graphics.method_52710(class_10799.field_56883, sprite, x, y, 16, 16, tint(kit));
        } catch (RuntimeException ignored) {
            // Sprite unavailable: draw the item stack instead
            graphics.method_51427(stack(kit), x, y);
        }
    }

    /**
     * Returns the same opaque value for every kit, so sprites keep their own colours.
     */
    private static int tint(Kit kit) {
        return 0xFFFFFFFF;
    }

    /**
     * sprite() must name an id that exists in the atlas picked here, because the draw path looks
     * the id up in exactly this atlas.
     */
    private static class_2960 atlas(Kit kit) {
        return kit == Kit.BED ? class_10725.field_56381 : class_10725.field_64477;
    }

    /**
     * BED takes entity/bed/red from the default namespace, and POT and DEBUFF use textures under
     * this mod's namespace. Every other kit uses the path from Kit.itemSpritePath.
     */
    private static class_2960 sprite(Kit kit) {
        if (kit == Kit.BED) return class_2960.method_60656("entity/bed/red");

        return switch (kit) {
            case POT -> class_2960.method_60655("pvphqtagger", "item/splash_potion_health");
            case DEBUFF -> class_2960.method_60655("pvphqtagger", "item/splash_potion_debuff");
            default -> class_2960.method_60656(kit.itemSpritePath());
        };
    }

    private static void blitDropShadow(class_332 graphics, Kit kit, int x, int y) {
        try {
            class_2960 spriteId = sprite(kit);
            class_1058 sprite = class_310.method_1551()
                    .method_72703()
                    .method_73025(atlas(kit))
                    .method_4608(spriteId);
            graphics.method_52710(class_10799.field_56883, sprite, x + SHADOW_OFFSET, y + SHADOW_OFFSET, 16, 16, SHADOW_COLOR);
        } catch (RuntimeException ignored) {
            // If the sprite cannot be drawn, method_25294 gets the corners (x+3, y+13) and (x+14,
            // y+16) in SHADOW_COLOR. At x=0, y=0 that spans (3,13) to (14,16), a strip along the
            // icon's lower edge.
            graphics.method_25294(x + SHADOW_OFFSET + 2, y + SHADOW_OFFSET + 12, x + 14, y + 16, SHADOW_COLOR);
        }
    }

    /**
     * This switch expression has no default case, so every Kit constant needs a case here. A new
     * kit without a mapping stops compilation rather than failing at runtime.
     */
    private static class_1792 item(Kit kit) {
        return switch (kit) {
            case DIAMOND_VANILLA   -> class_1802.field_8805;
            case DIAMOND_SMP       -> class_1802.field_8233;
            case SMP               -> class_1802.field_8634;
            case TRIDENT           -> class_1802.field_8547;
            case VANILLA           -> class_1802.field_8301;
            case OGV               -> class_1802.field_8367;
            case MANHUNT           -> class_1802.field_8251;
            case SWORD             -> class_1802.field_8802;
            case MACE              -> class_1802.field_49814;
            case SPEAR_MACE        -> class_1802.field_63389;
            case HT_CART           -> class_1802.field_8069;
            case UHC               -> class_1802.field_8463;
            case POT               -> class_1802.field_8574;
            case SPEED             -> class_1802.field_8153;
            case AXE               -> class_1802.field_8556;
            case BOW               -> class_1802.field_8102;
            case DEBUFF            -> class_1802.field_8436;
            case CREEPER           -> class_1802.field_8503;
            case ELYTRA            -> class_1802.field_8833;
            case NETHERITE_POT     -> class_1802.field_22027;
            case TRIM              -> class_1802.field_41946;
            case BED               -> class_1802.field_8789;
        };
    }
}
