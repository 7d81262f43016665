// Stand-in for Minecraft's class_638 (ClientWorld): the world the client is in while joined.
package net.minecraft;

public final class class_638 extends class_1937 {
    public class_638(class_5455 registries) { super(registries); }
}
