// Stand-in for Minecraft's class_355 (PlayerListHud): only the type PlayerTabOverlayMixin targets.
package net.minecraft;

public final class class_355 {
}
