/*
 * Hooks the return of class_640.method_2971 and, when the value is non-null, replaces it with
 * TagApplier.applyTab for this entry. Null values pass through untouched, and
 * PlayerTabOverlayMixin handles entries where this returns null.
 */
package dev.cymelix.pvphqtagger.mixin;

import dev.cymelix.pvphqtagger.display.TagApplier;

import net.minecraft.class_2561;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Dekoriert den expliziten Anzeigenamen eines Spielerlisten-Eintrags.
 */
@Mixin(class_640.class)
public abstract class PlayerInfoMixin {

    @Inject(method = "method_2971", at = @At("RETURN"), cancellable = true)
    private void pvphq$appendTier(CallbackInfoReturnable<class_2561> cir) {
        class_2561 name = cir.getReturnValue();
        if (name != null) {
            cir.setReturnValue(TagApplier.applyTab((class_640) (Object) this, name));
        }
    }
}
