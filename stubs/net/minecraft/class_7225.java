// Stand-in for Minecraft's class_7225 (RegistryWrapper) and class_7226 (its Impl): look entries up by key.
package net.minecraft;

import java.util.Optional;

public interface class_7225 {
    interface class_7226<T> {
        Optional<class_6880<T>> method_46746(class_5321<T> key);
    }
}
