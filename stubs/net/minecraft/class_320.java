// Stand-in for Minecraft's class_320 (Session): only its presence is checked.
package net.minecraft;

public final class class_320 {}
