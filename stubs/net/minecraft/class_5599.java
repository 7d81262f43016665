// Stand-in for Minecraft's class_5599 (loaded entity models): only handed to the statue widget.
package net.minecraft;

public final class class_5599 {}
