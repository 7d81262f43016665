// Stand-in for Minecraft's class_640 (PlayerListEntry): a tab-list entry with its profile, no explicit display name, and skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public final class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile) { this.profile = profile; }

    public GameProfile method_2966() { return profile; }

    public class_2561 method_2971() { return null; }

    public class_8685 method_52810() { return class_8685.of(profile.name()); }
}
