// Stand-in for Minecraft's class_1071 (PlayerSkinProvider): the skin of a game profile.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.function.Supplier;

public final class class_1071 {
    public Supplier<class_8685> method_73544(GameProfile profile, boolean requireSecure) {
        class_8685 skin = class_8685.of(profile.name());
        return () -> skin;
    }
}
