// Stand-in for Minecraft's class_10071 (text display render state): the lines to draw.
package net.minecraft;

public class class_10071 {
    public class_8113.class_8123.class_8125 field_53589;
}
