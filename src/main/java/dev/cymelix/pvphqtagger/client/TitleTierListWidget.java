/*
 * Draws the local profile's name and, below it, the kit overview for the currently configured
 * provider, on a dark panel. Every render issues RankedCache.request and then reads the cache, so
 * a loading line shows until an entry exists. The provider is read from the config each frame, so
 * changing it takes effect on the next draw.
 */
package dev.cymelix.pvphqtagger.client;

import com.mojang.authlib.GameProfile;

import dev.cymelix.pvphqtagger.api.RankedPlayer;
import dev.cymelix.pvphqtagger.cache.RankedCache;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;
import dev.cymelix.pvphqtagger.config.RankProvider;
import dev.cymelix.pvphqtagger.display.KitOverview;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_5244;
import net.minecraft.class_6382;
import net.minecraft.class_9848;

public final class TitleTierListWidget extends class_339
{
	/**
	 * Vertical offset from the name line to the loading text or the kit overview.
	 */
	private static final int NAME_HEIGHT = 14;
	private static final int PANEL_FILL = 0xC0000000;

	private final GameProfile profile;

	public TitleTierListWidget(final int x, final int y, final int width, final int height, final GameProfile profile)
	{
		super(x, y, width, height, class_5244.field_39003);
		this.profile = profile;
		// field_22763 is cleared; TitleTiersButton treats this same flag being false as its
		// disabled state.
		this.field_22763 = false;
	}

	@Override
	protected void method_48579(final class_332 graphics, final int mouseX, final int mouseY, final float partialTick)
	{
		final class_310 minecraft = class_310.method_1551();
		final class_327 font = minecraft.field_1772;
		// Called every frame; how often this actually reaches the network is left to RankedCache.
		RankedCache.request(this.profile.id(), this.profile.name());

		final RankProvider provider = PvpHQConfig.get().provider();
		// An empty Optional becomes null, which selects the loading branch below.
		final RankedPlayer ranked = RankedCache.get(this.profile.id(), provider).orElse(null);

		final int x = this.method_46426();
		final int y = this.method_46427();
		final int width = this.method_25368();
		// The panel reaches 4 px past the widget's bounds on every side.
		graphics.method_25294(x - 4, y - 4, x + width + 4, y + this.method_25364() + 4, PANEL_FILL);
		graphics.method_51439(font,
				class_2561.method_43470(this.profile.name()).method_27696(class_2583.field_24360.method_10982(true)),
				x, y, class_9848.method_61334(0xFFFFFF), true);

		if (ranked == null)
		{
			graphics.method_51439(font,
					class_2561.method_43471("pvphqtagger.title.loading").method_27692(class_124.field_1080),
					x, y + NAME_HEIGHT, class_9848.method_61334(0xAAAAAA), true);
			return;
		}

		// The bottom limit passed is the widget's own bottom edge, so the overview is bounded by
		// the height given in the constructor.
		KitOverview.render(graphics, font, x, y + NAME_HEIGHT, width, this.method_46427() + this.method_25364(), provider, ranked);
	}

	@Override
	protected void method_47399(final class_6382 output)
	{
		this.method_37021(output);
	}
}
