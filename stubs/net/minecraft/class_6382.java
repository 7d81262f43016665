// Stand-in for Minecraft's class_6382 (NarrationMessageBuilder): nothing is narrated here.
package net.minecraft;

public interface class_6382 {}
