// Stand-in for Minecraft's class_442 (TitleScreen): only the accessibility button, which TitleScreenMixin looks for.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() { super(class_2561.method_43470("Title Screen")); }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43470("Accessibility"), b -> {})
                .method_46434(field_22789 / 2 + 104, field_22790 / 4 + 132, 20, 20).method_46431());
    }
}
