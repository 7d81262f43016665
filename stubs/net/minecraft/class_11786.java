// Stand-in for Minecraft's class_11786 (player skin cache): resolves a profile component to its skin.
package net.minecraft;

import java.util.function.Supplier;

public final class class_11786 {
    public Supplier<class_11787> method_74050(class_9296 profile) {
        class_11787 entry = new class_11787(class_8685.of(profile.name() != null ? profile.name() : profile.id().toString()));
        return () -> entry;
    }

    public static final class class_11787 {
        private final class_8685 skin;

        class_11787(class_8685 skin) { this.skin = skin; }

        public class_8685 method_73503() { return skin; }
    }
}
