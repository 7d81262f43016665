// Stand-in for Minecraft's class_1792 (Item): identified by its id in class_7923.field_41178.
package net.minecraft;

public final class class_1792 {
    @Override public String toString() { return class_7923.field_41178.method_10221(this).method_12832(); }
}
