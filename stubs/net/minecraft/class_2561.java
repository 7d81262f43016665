// Stand-in for Minecraft's class_2561 (Text): literal, translatable, empty and object texts, all built as class_5250.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String text) { return new class_5250(() -> text); }

    static class_5250 method_43471(String key) { return method_43469(key); }

    static class_5250 method_43469(String key, Object... args) { return new class_5250(() -> class_5250.translate(key, args)); }

    static class_5250 method_43473() { return method_43470(""); }

    // An object (sprite) text draws a picture and has no plain text.
    static class_5250 method_74062(class_11723 object) { return method_43470(""); }

    String getString();

    class_2583 method_10866();

    class_5250 method_27661();

    class_5481 method_30937();
}
