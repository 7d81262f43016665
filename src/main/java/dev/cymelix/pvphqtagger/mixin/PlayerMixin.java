/*
 * For clients other than Lunar, hooks the return of the player's method_5476 and may replace the
 * class_2561 with the result of TagApplier.decorateNametag. A RankedCache request for method_5667
 * and the profile name is made first. Unlike in LunarPlayerMixin, the text-display passenger check
 * applies only to the own player. Other players with such a passenger are still decorated here,
 * and TextDisplayRendererMixin may decorate their display line too. Any Throwable is swallowed and
 * the original value is kept.
 */
package dev.cymelix.pvphqtagger.mixin;

import dev.cymelix.pvphqtagger.cache.RankedCache;
import dev.cymelix.pvphqtagger.compat.LunarCompat;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;
import dev.cymelix.pvphqtagger.display.TagApplier;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_8113;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Namenschild-Dekoration eines Spielers (ohne Lunar Client).
 */
@Mixin(class_1657.class)
public abstract class PlayerMixin {

    @Inject(method = "method_5476", at = @At("RETURN"), cancellable = true, require = 0)
    private void pvphq$appendTier(CallbackInfoReturnable<class_2561> cir) {
        try {
            // Unter Lunar übernimmt LunarPlayerMixin
            if (LunarCompat.isLunarClient()) return;
            // Hauptschalter + Namenschild-Option
            PvpHQConfig config = PvpHQConfig.get();
            if (!config.enabled() || !config.nametags()) return;
            class_1657 player = (class_1657) (Object) this;
            class_310 minecraft = class_310.method_1551();
            // isOwn is a reference comparison with method_1560 and is also passed on to
            // decorateNametag.
            boolean isOwn = player == minecraft.method_1560();
            if (isOwn) {
                // Ego-Perspektive oder abgeschaltet: eigenes Namenschild unverändert
                if (minecraft.field_1690.method_31044().method_31034()
                        || !config.showOwnNametag()) return;
                // Eigener Spieler mit TextDisplay-Passagier: Dekoration erfolgt dort
                if (pvphq$hasTextDisplayPassenger(player)) return;
            }
            // This check follows the own-player block, so it applies to every player, including
            // the own one.
            if (player.method_7325()) return;

            class_2561 original = cir.getReturnValue();
            // A null return falls back to method_5477 as the base text. If decoration leaves that
            // fallback unchanged, the null is still returned.
            if (original == null) original = player.method_5477();
            RankedCache.request(player.method_5667(), player.method_7334().name());
            class_2561 decorated = TagApplier.decorateNametag(player.method_5667(), player.method_7334().name(), original, isOwn);
            // Identity check: if decorateNametag returns the same instance, the return value stays
            // as it was.
            if (decorated != original) {
                cir.setReturnValue(decorated);
            }
        } catch (Throwable ignored) {
            // Fehler nie in das Rendern durchlassen
        }
    }

    /**
     * Checks only direct passengers from method_5685 and returns true on the first
     * class_8113.class_8123.
     */
    private static boolean pvphq$hasTextDisplayPassenger(class_1657 player) {
        for (class_1297 passenger : player.method_5685()) {
            if (passenger instanceof class_8113.class_8123) return true;
        }
        return false;
    }
}
