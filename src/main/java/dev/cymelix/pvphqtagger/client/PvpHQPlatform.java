/*
 * A single global slot through which platform code registers the config directory and client
 * messaging; get() returns null until one of the set overloads has run.
 */
package dev.cymelix.pvphqtagger.client;

import java.nio.file.Path;
import java.util.function.Supplier;

import net.minecraft.class_2561;

public interface PvpHQPlatform {
    Path configDirectory();

    void sendClientMessage(class_2561 message);

    static PvpHQPlatform get() {
        return Holder.INSTANCE;
    }

    static void set(PvpHQPlatform platform) {
        Holder.INSTANCE = platform;
    }

    static void set(Supplier<PvpHQPlatform> platform) {
        Holder.INSTANCE = platform.get();
    }

    /**
     * Holds the mutable instance, since an interface's own fields are implicitly final.
     */
    final class Holder {
        private static PvpHQPlatform INSTANCE;

        private Holder() {}
    }
}
