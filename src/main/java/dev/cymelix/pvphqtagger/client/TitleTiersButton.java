/*
 * A fixed 20 by 20 button labelled "Tiers" that draws its own sprite and an item icon. On click it
 * hands the stored profile's name and id to PvpHQClient.queueOpenTiers. Its sprite depends on the
 * widget's field_22763 and field_22762 flags.
 */
package dev.cymelix.pvphqtagger.client;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;
import net.minecraft.class_9848;

public final class TitleTiersButton extends class_339
{
	private static final class_2960 SPRITE_NORMAL = class_2960.method_60656("widget/button");
	private static final class_2960 SPRITE_DISABLED = class_2960.method_60656("widget/button_disabled");
	private static final class_2960 SPRITE_HOVERED = class_2960.method_60656("widget/button_highlighted");

	private final GameProfile profile;

	public TitleTiersButton(final int x, final int y, final GameProfile profile)
	{
		super(x, y, 20, 20, class_2561.method_43470("Tiers"));
		this.profile = profile;
	}

	@Override
	protected void method_48579(final class_332 graphics, final int mouseX, final int mouseY, final float delta)
	{
		// field_22763 false always selects the disabled sprite; otherwise field_22762 chooses
		// between the highlighted and normal sprites.
		final class_2960 sprite = !this.field_22763
				? SPRITE_DISABLED
				: this.field_22762 ? SPRITE_HOVERED : SPRITE_NORMAL;
		graphics.method_52707(class_10799.field_56883, sprite,
				this.method_46426(), this.method_46427(), this.method_25368(), this.method_25364(),
				class_9848.method_61317(this.field_22765));
		// The icon is inset 2 px from the top-left of the 20 px button.
		graphics.method_51427(new class_1799(class_1802.field_8301), this.method_46426() + 2, this.method_46427() + 2);
	}

	@Override
	public void method_25348(final class_11909 event, final boolean isDoubleClick)
	{
		// Only queues the request with name first, then id; the double-click flag is ignored.
		PvpHQClient.queueOpenTiers(this.profile.name(), this.profile.id());
	}

	@Override
	protected void method_47399(final class_6382 output)
	{
		this.method_37021(output);
	}
}
