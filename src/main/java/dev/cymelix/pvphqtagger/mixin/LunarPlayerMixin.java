/*
 * Under Lunar Client, hooks the return of the player's method_5476 and may replace the returned
 * class_2561 with the result of TagApplier.decorateNametag. Before touching the cache, it checks
 * the Lunar flag, the config switches, the own-player conditions, a text-display passenger and
 * spectator state. require = 0 lets the mixin load even if the target is not found. Every
 * Throwable is swallowed, so the original return value stays in place on any failure. PlayerMixin
 * does the same work for other clients, and the two are kept apart only by the isLunarClient
 * check.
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
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Namenschild-Dekoration eines Spielers, nur unter Lunar Client aktiv.
 */
@Mixin(class_1657.class)
public abstract class LunarPlayerMixin {

    @Inject(method = "method_5476", at = @At("RETURN"), cancellable = true, require = 0)
    private void pvphq$lunarAppendTier(CallbackInfoReturnable<class_2561> cir) {
        try {
            if (!LunarCompat.isLunarClient()) return;
            // Hauptschalter + Namenschild-Option
            PvpHQConfig config = PvpHQConfig.get();
            if (!config.enabled() || !config.nametags()) return;
            class_1657 player = (class_1657) (Object) this;
            class_310 minecraft = class_310.method_1551();
            // isOwn is a reference comparison with method_1560 and is also passed on to
            // decorateNametag.
            boolean isOwn = player == minecraft.method_1560();
            // Eigener Spieler: nicht in der Ego-Perspektive oder wenn abgeschaltet
            if (isOwn && (minecraft.field_1690.method_31044().method_31034()
                    || !config.showOwnNametag())) return;
            // Spieler mit TextDisplay-Passagier bekommen die Dekoration dort
            if (pvphq$lunarHasTextDisplayPassenger(player)) return;
            // Here the passenger check above applies to every player. PlayerMixin applies it only
            // to the own player. LunarTextDisplayMixin then decorates the display that sits on
            // such a player.
            if (player.method_7325()) return; // Zuschauer unverändert lassen

            class_2561 original = cir.getReturnValue();
            // A null return falls back to method_5477 so decoration has a base text. If decoration
            // leaves that fallback unchanged, the null is still returned.
            if (original == null) original = player.method_5477();
            // The cache request is made on every call that passes the checks, before decorating.
            RankedCache.request(player.method_5667(), player.method_7334().name());
            class_2561 decorated = TagApplier.decorateNametag(player.method_5667(), player.method_7334().name(), original, isOwn);
            // Identity check: if decorateNametag returns the same instance, the hook leaves the
            // return value untouched.
            if (decorated != original) {
                cir.setReturnValue(decorated);
            }
        } catch (Throwable ignored) {
            // nie in Lunars Renderpipeline durchlassen
        }
    }

    /**
     * Prüft, ob auf dem Spieler ein TextDisplay als Passagier sitzt.
     */
    @Unique
    private static boolean pvphq$lunarHasTextDisplayPassenger(class_1657 player) {
        // Only direct passengers from method_5685 are checked, and the loop returns on the first
        // class_8113.class_8123 it finds.
        for (class_1297 passenger : player.method_5685()) {
            if (passenger instanceof class_8113.class_8123) return true;
        }
        return false;
    }
}
