// Stand-in for Minecraft's class_5481 (OrderedText): visits each code point with its effective style.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    boolean accept(class_5224 visitor);
}
