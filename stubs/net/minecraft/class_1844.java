// Stand-in for Minecraft's class_1844 (PotionContentsComponent): the base potion (comp_2378), a custom colour, effects and name.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public record class_1844(Optional<class_6880<class_1842>> comp_2378, Optional<Integer> customColor, List<?> customEffects,
        Optional<String> customName) {
    public boolean method_57401(class_6880<class_1842> potion) { return comp_2378.isPresent() && comp_2378.get() == potion; }
}
