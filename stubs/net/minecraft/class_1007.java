// Stand-in for Minecraft's class_1007 (player/avatar renderer): a mixin target only.
package net.minecraft;

public class class_1007 extends class_897 {}
