// Stand-in for Minecraft's class_11908 (KeyInput): the GLFW key code (256 is Escape).
package net.minecraft;

public record class_11908(int comp_4795) {}
