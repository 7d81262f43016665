/*
 * Places a skin statue and a TitleTierListWidget to the right of a screen's central buttons, sized
 * to whatever width is left, and keeps the local player's ranks requested in RankedCache. attach
 * adds nothing when the config is disabled, the profile or its name is missing, or the space is
 * too small. tick only re-issues the cache request.
 */
package dev.cymelix.pvphqtagger.client;

import com.mojang.authlib.GameProfile;

import dev.cymelix.pvphqtagger.cache.RankedCache;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;

import java.util.function.Consumer;

import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_8765;

public final class TitleProfilePanel
{
	private static final int STATUE_WIDTH = 80;
	private static final int STATUE_HEIGHT = 140;
	private static final int LIST_WIDTH = 172;
	private static final int GAP = 8;
	private static final int PADDING = 10;

	private TitleProfilePanel() {}

	/**
	 * Attach the statue plus tier overview to the right of the title screen buttons.
	 */
	public static void attach(final class_437 screen, final Consumer<class_339> addWidget)
	{
		final class_310 minecraft = class_310.method_1551();
		if (!PvpHQConfig.get().enabled() || minecraft.method_1548() == null)
		{
			return;
		}

		final GameProfile profile = minecraft.method_53462();
		if (profile == null || profile.name() == null || profile.name().isBlank())
		{
			return;
		}

		request(profile);

		// Worked layout at width 640: buttonRight 428, right 630, available 202. That gives
		// statueWidth min(80, max(52, 67)) = 67 and listWidth min(172, 630 - 503) = 127. listX is
		// then 503 and statueX is 428.
		final int buttonRight = screen.field_22789 / 2 + 108;
		final int right = screen.field_22789 - PADDING;
		final int available = right - buttonRight;
		// At least 140 px of horizontal room is required before any sizing is tried.
		if (available < STATUE_HEIGHT)
		{
			return;
		}

		int statueWidth = Math.min(STATUE_WIDTH, Math.max(52, available / 3));
		int listWidth = Math.min(LIST_WIDTH, right - (buttonRight + statueWidth + GAP));
		// When the list would be narrower than 96 px, the statue drops to its 52 px minimum to
		// give the list more room; if the list is still too narrow, nothing is attached.
		if (listWidth < 96)
		{
			statueWidth = 52;
			listWidth = right - (buttonRight + statueWidth + GAP);
		}
		if (listWidth < 96)
		{
			return;
		}

		int listX = right - listWidth;
		int statueX = listX - GAP - statueWidth;
		if (statueX < buttonRight)
		{
			statueX = buttonRight;
			// Shrink list to fit the reserved space
			listX = statueX + statueWidth + GAP;
			listWidth = right - listX;
		}

		// At height 240 the top is max(56, 108) = 108, and listHeight is max(140, 96) = 140, so
		// the list is never shorter than the statue.
		final int top = Math.max(56, screen.field_22790 / 4 + 48);
		final int listHeight = Math.max(STATUE_HEIGHT, screen.field_22790 - top - 36);

		final class_8765 statue = new class_8765(statueWidth, STATUE_HEIGHT,
				minecraft.method_31974(),
				minecraft.method_1582().method_73544(profile, true));
		statue.method_48229(statueX, top);
		addWidget.accept(statue);
		addWidget.accept(new TitleTierListWidget(listX, top, listWidth, listHeight, profile));
	}

	/** Re-requests the local player's ranks. */
	public static void tick()
	{
		final class_310 minecraft = class_310.method_1551();
		if (!PvpHQConfig.get().enabled() || minecraft.method_53462() == null)
		{
			return;
		}

		request(minecraft.method_53462());
	}

	private static void request(final GameProfile profile)
	{
		RankedCache.request(profile.id(), profile.name());
	}
}
