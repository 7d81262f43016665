/*
 * Hooks the return of class_355.method_1918 for a class_640 entry and passes the value through
 * TagApplier.applyTab, but only when the entry's method_2971 yields null. Calling method_2971 here
 * also runs PlayerInfoMixin's hook on it. Entries with a non-null value keep what method_1918
 * returned.
 */
package dev.cymelix.pvphqtagger.mixin;

import dev.cymelix.pvphqtagger.display.TagApplier;

import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Spielerliste: dekoriert Einträge ohne expliziten Anzeigenamen.
 */
@Mixin(class_355.class)
public abstract class PlayerTabOverlayMixin {

    @Inject(method = "method_1918", at = @At("RETURN"), cancellable = true)
    private void pvphq$appendTier(class_640 entry, CallbackInfoReturnable<class_2561> cir) {
        // Einträge mit explizitem Anzeigenamen dekoriert bereits PlayerInfoMixin
        if (entry.method_2971() == null) {
            cir.setReturnValue(TagApplier.applyTab(entry, cir.getReturnValue()));
        }
    }
}
