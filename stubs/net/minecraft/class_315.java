// Stand-in for Minecraft's class_315 (GameOptions): the hidden-HUD flag and the camera perspective.
package net.minecraft;

public final class class_315 {
    public boolean field_1842;

    public class_5498 method_31044() { return class_5498.field_26664; }
}
