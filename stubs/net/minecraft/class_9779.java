// Stand-in for Minecraft's class_9779 (RenderTickCounter): only passed to the HUD render callback.
package net.minecraft;

public final class class_9779 {}
