// Stand-in for Minecraft's class_340 (DebugHud): whether the F3 screen is shown.
package net.minecraft;

public final class class_340 {
    public boolean shown;

    public boolean method_53536() { return shown; }
}
