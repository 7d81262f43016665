// Stand-in for Minecraft's class_9331 (ComponentType): the key of a data component on a stack.
package net.minecraft;

public final class class_9331<T> {}
