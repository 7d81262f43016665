/*
 * Under Lunar Client, hooks the return of method_48915 on class_8113.class_8123 and decorates its
 * text. It only does so when the display sits on a class_1657 (via method_5854) and the plain
 * string contains that player's method_5820 name. decorateNametag is always called with isOwn
 * false, so the own-player rules from the player mixins do not apply here. Failures are swallowed,
 * and require = 0 tolerates a missing target.
 */
package dev.cymelix.pvphqtagger.mixin;

import dev.cymelix.pvphqtagger.compat.LunarCompat;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;
import dev.cymelix.pvphqtagger.display.TagApplier;

import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_8113;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Unter Lunar Client: dekoriert den Text eines TextDisplays, das auf einem
 * Spieler sitzt und dessen Namen enthält.
 */
@Mixin(class_8113.class_8123.class)
public abstract class LunarTextDisplayMixin {

    @Inject(method = "method_48915", at = @At("RETURN"), cancellable = true, require = 0)
    private void pvphq$lunarMergeTierIntoText(CallbackInfoReturnable<class_2561> cir) {
        try {
            if (!LunarCompat.isLunarClient()) return;
            // Hauptschalter + Namenschild-Option
            PvpHQConfig config = PvpHQConfig.get();
            if (!config.enabled() || !config.nametags()) return;
            class_8113.class_8123 self =
                    (class_8113.class_8123) (Object) this;
            if (!(self.method_5854() instanceof class_1657 player)) return;
            class_2561 original = cir.getReturnValue();
            // A null text becomes the empty string, which fails the isBlank test below, so null is
            // returned unchanged.
            String plain = original == null ? "" : original.getString();
            // The name test is a plain substring match, so the name "Al" also matches a text
            // reading "Alex".
            String scoreboardName = player.method_5820();
            // Nur Displays, deren Text den Spielernamen enthält
            if (plain.isBlank() || !plain.contains(scoreboardName)) return;
            class_2561 decorated = TagApplier.decorateNametag(
                    player.method_5667(), player.method_7334().name(), original, false);
            if (decorated != original) cir.setReturnValue(decorated);
        } catch (Throwable ignored) {
            // nie in Lunars Renderpipeline durchlassen
        }
    }
}
