package dev.cymelix.pvphqtagger.mixin;

import net.minecraft.class_1007;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Leerer Platzhalter-Mixin ohne Injektionen.
 */
@Mixin(class_1007.class)
public abstract class AvatarRendererMixin {
}
