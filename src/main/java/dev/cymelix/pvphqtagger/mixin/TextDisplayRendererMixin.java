/*
 * Outside Lunar Client, runs at the tail of method_62409 on class_8138.class_8141, after the state
 * has been filled. It rewrites state.field_53589 when the display rides a class_1657. Each line's
 * ordered text is rebuilt as a styled class_2561 by pvphq$styledTextFromOrdered. The first line
 * whose plain text contains the player's method_5820 name is decorated. A new class_8125 is then
 * stored, holding a copy of the lines with that one line replaced and a recomputed maximum width.
 * At most one line is changed per call, and errors are swallowed, leaving the state as the target
 * method set it.
 */
package dev.cymelix.pvphqtagger.mixin;

import dev.cymelix.pvphqtagger.compat.LunarCompat;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;
import dev.cymelix.pvphqtagger.display.TagApplier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_10071;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_8113;
import net.minecraft.class_8138;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Dekoriert im Render-State eines TextDisplays, das auf einem Spieler sitzt,
// die Zeile mit dem Spielernamen und berechnet deren Pixelbreite neu
@Mixin(class_8138.class_8141.class)
public abstract class TextDisplayRendererMixin {

    @Inject(method = "method_62409(Lnet/minecraft/class_8113$class_8123;Lnet/minecraft/class_10071;F)V",
            at = @At("TAIL"), require = 0)
    private void pvphq$mergeTierIntoTextDisplay(class_8113.class_8123 entity,
            class_10071 state, float tickProgress, CallbackInfo ci) {
        try {
            // Unter Lunar übernimmt LunarTextDisplayMixin
            if (LunarCompat.isLunarClient()) return;
            // Hauptschalter + Namenschild-Option
            PvpHQConfig config = PvpHQConfig.get();
            if (!config.enabled() || !config.nametags()) return;
            // A null field_53589 means there are no lines to rewrite.
            if (state.field_53589 == null) return;
            // Nur Displays, die auf einem Spieler sitzen
            if (!(entity.method_5854() instanceof class_1657 player)) return;
            String scoreboardName = player.method_5820();

            List<class_8113.class_8123.class_8126> lines = state.field_53589.comp_1247();
            for (int i = 0; i < lines.size(); i++) {
                class_8113.class_8123.class_8126 line = lines.get(i);
                // The conversion drops leading spaces, so the decorated line and its measured
                // width are based on the trimmed text.
                class_2561 baseStyled = pvphq$styledTextFromOrdered(line.comp_1249());
                String plain = baseStyled.getString();
                if (plain.isBlank() || !plain.contains(scoreboardName)) continue;
                class_2561 decorated = TagApplier.decorateNametag(
                        player.method_5667(), player.method_7334().name(), baseStyled, false);
                // If decoration adds nothing, the method stops without checking later lines and
                // leaves the state untouched.
                if (decorated == baseStyled) return;
                class_5481 newContents = decorated.method_30937();
                // The client's field_1772 measures the decorated text, and that width replaces
                // this line's old width.
                int newWidth = class_310.method_1551()
                        .field_1772.method_27525(decorated);
                // A copy of the comp_1247 list is edited, and a new class_8125 is assigned instead
                // of changing the old one.
                List<class_8113.class_8123.class_8126> newLines = new ArrayList<>(lines);
                newLines.set(i, new class_8113.class_8123.class_8126(newContents, newWidth));
                // The new maximum is the largest comp_1250 over all lines; widths 40, 90 and a
                // decorated 120 give 120. The orElse fallback to the old comp_1248 only applies to
                // an empty list, which cannot occur here because one line was just set.
                int newMaxWidth = newLines.stream()
                        .mapToInt(class_8113.class_8123.class_8126::comp_1250)
                        .max().orElse(state.field_53589.comp_1248());
                state.field_53589 = new class_8113.class_8123.class_8125(newLines, newMaxWidth);
                return;
            }
        } catch (Throwable ignored) {
            // keinen Frame fallen lassen
        }
    }

    /**
     * Wandelt einen geordneten Text in eine Komponente um, fasst dabei
     * aufeinanderfolgende Zeichen gleichen Stils zusammen und überspringt
     * führende Leerzeichen.
     */
    @Unique
    private static class_2561 pvphq$styledTextFromOrdered(class_5481 ordered) {
        // Visits the ordered text one code point at a time and buffers characters while the style
        // stays equal. When the style changes, it flushes the buffer as a literal child with the
        // previous style. One-element arrays hold the mutable state because the lambda can only
        // capture effectively final locals. For example, "ab" in one style followed by "c" in
        // another gives two children. Only spaces before the first other character are skipped, so
        // text made only of spaces gives an empty result.
        class_5250 result = class_2561.method_43473();
        StringBuilder current = new StringBuilder();
        final class_2583[] currentStyle = {class_2583.field_24360};
        final boolean[] skippingLeading = {true};
        ordered.accept((index, style, codePoint) -> {
            if (skippingLeading[0]) {
                if (codePoint == ' ') return true;
                skippingLeading[0] = false;
            }
            // The isEmpty check prevents an empty child when the first kept character's style
            // differs from the starting field_24360.
            if (!style.equals(currentStyle[0]) && !current.isEmpty()) {
                result.method_10852(class_2561.method_43470(current.toString())
                        .method_10862(currentStyle[0]));
                current.setLength(0);
            }
            currentStyle[0] = style;
            current.appendCodePoint(codePoint);
            return true;
        });
        // The last run is flushed here, because the lambda only flushes on a style change.
        if (!current.isEmpty()) {
            result.method_10852(class_2561.method_43470(current.toString())
                    .method_10862(currentStyle[0]));
        }
        return result;
    }
}
