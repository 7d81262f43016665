package dev.cymelix.pvphqtagger.mixin;

import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Leerer Platzhalter-Mixin ohne Injektionen.
 */
@Mixin(class_897.class)
public abstract class EntityRendererMixin {
}
