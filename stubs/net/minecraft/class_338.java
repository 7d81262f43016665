// Stand-in for Minecraft's class_338 (ChatHud): prints each added message.
package net.minecraft;

public final class class_338 {
    public void method_1812(class_2561 message) { class_329.print("[chat] " + message.getString()); }
}
