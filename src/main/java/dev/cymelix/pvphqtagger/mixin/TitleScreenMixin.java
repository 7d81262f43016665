package dev.cymelix.pvphqtagger.mixin;

import com.mojang.authlib.GameProfile;

import dev.cymelix.pvphqtagger.client.TitleProfilePanel;
import dev.cymelix.pvphqtagger.client.TitleTiersButton;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fügt dem Titelbildschirm einen Tiers-Button für das eigene Profil hinzu.
 */
@Mixin(value = class_442.class, priority = 2000)
public abstract class TitleScreenMixin extends class_437 {

    protected TitleScreenMixin(class_2561 title) {
        super(title);
    }

    /**
     * Runs at TAIL of method_25426, so the existing children are already present for the scan
     * below.
     */
    @Inject(method = "method_25426()V", at = @At("TAIL"))
    private void pvphq$addTiersButton(CallbackInfo ci) {
        class_310 minecraft = class_310.method_1551();
        if (!PvpHQConfig.get().enabled() || minecraft.method_1548() == null) return;
        GameProfile profile = minecraft.method_53462();
        // No button when the profile or its name is missing or blank.
        if (profile == null || profile.name() == null || profile.name().isBlank()) return;
        // Standard: links, knapp über der Mitte; gibt es einen Barrierefreiheits-Button
        // (de/en), kommt der Button links daneben
        int btnX = 4;
        // Default: x 4, 20 px above the vertical middle. For example, a height of 240 gives y 100.
        int btnY = this.field_22790 / 2 - 20;
        for (class_364 child : this.method_25396()) {
            if (!(child instanceof class_339 widget)) continue;
            String text = widget.method_25369().getString().toLowerCase(Locale.ROOT);
            // A lower-cased substring match covers "Accessibility" and "Barrierefreiheit". In
            // other languages the default position stays, and the first match wins.
            if (text.contains("ccessib") || text.contains("arrierefreiheit")) {
                // Steps left by the found widget's width plus a 4 px gap. For example, a widget at
                // x 100 with width 20 gives x 76.
                btnX = widget.method_46426() - widget.method_25368() - 4;
                btnY = widget.method_46427();
                break;
            }
        }
        this.method_37063(new TitleTiersButton(btnX, btnY, profile));
        TitleProfilePanel.attach(this, this::method_37063);
    }

    /**
     * require = 0: without a tick override in the title screen the panel is still attached, it
     * only stops re-requesting the ranks.
     */
    @Inject(method = "method_25393()V", at = @At("TAIL"), require = 0)
    private void pvphq$tickProfilePanel(CallbackInfo ci) {
        TitleProfilePanel.tick();
    }
}
