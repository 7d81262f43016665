// Stand-in for Minecraft's class_897 (EntityRenderer): a mixin target only.
package net.minecraft;

public abstract class class_897 {}
