// Stand-in for Minecraft's class_1657 (PlayerEntity): profile, name, spectator flag, inventory and messages to the player.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1297 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    public boolean spectator;

    public class_1657(class_1937 world, GameProfile profile) {
        super(world, profile.id());
        this.profile = profile;
    }

    public GameProfile method_7334() { return profile; }

    public class_2561 method_5477() { return class_2561.method_43470(profile.name()); }

    public String method_5820() { return profile.name(); }

    public boolean method_7325() { return spectator; }

    public class_1661 method_31548() { return inventory; }

    // overlay: the action bar; otherwise the chat.
    public void method_7353(class_2561 message, boolean overlay) {
        class_329 hud = class_310.method_1551().field_1705;
        if (overlay) hud.method_1758(message, false);
        else hud.method_1743().method_1812(message);
    }
}
