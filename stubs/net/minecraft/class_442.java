// Stand-in for Minecraft's class_442 (TitleScreen): the main buttons (they do nothing here) and the accessibility button.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() { super(class_2561.method_43470("Title Screen")); }

    @Override
    protected void method_25426() {
        int y = field_22790 / 4 + 48;
        method_37063(class_4185.method_46430(class_2561.method_43470("Singleplayer"), b -> {}).method_46434(field_22789 / 2 - 100, y, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Multiplayer"), b -> {}).method_46434(field_22789 / 2 - 100, y + 24, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Options..."), b -> {}).method_46434(field_22789 / 2 - 100, y + 84, 98, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Quit Game"), b -> {}).method_46434(field_22789 / 2 + 2, y + 84, 98, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Accessibility"), b -> {}).method_46434(field_22789 / 2 + 104, y + 84, 20, 20).method_46431());
    }
}
