// Stand-in for Minecraft's class_5244 (ScreenTexts): the "Done" and empty texts.
package net.minecraft;

public final class class_5244 {
    public static final class_2561 field_24339 = class_2561.method_43470("Done");
    public static final class_2561 field_39003 = class_2561.method_43473();
}
