/*
 * Shows a player's ranked tiers from every RankProvider side by side, next to a statue widget
 * built from that player's skin. Initialization adds a button, builds the statue and starts
 * fetchTiers. fetchTiers asks each provider asynchronously and applies each answer on the executor
 * of field_22787. Each answer updates three pieces of shared state that method_25394 reads every
 * frame: results, pending and failed. Rendering gives each provider an equal-width column, filled
 * from results or showing a loading or Down placeholder, then draws the hovered row's tooltip and
 * one notice per failed provider.
 */
package dev.cymelix.pvphqtagger.client;

import dev.cymelix.pvphqtagger.api.RankedApi;
import dev.cymelix.pvphqtagger.api.RankedPlayer;
import dev.cymelix.pvphqtagger.cache.RankedCache;
import dev.cymelix.pvphqtagger.config.RankProvider;
import dev.cymelix.pvphqtagger.display.KitOverview;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import net.minecraft.class_11786;
import net.minecraft.class_11908;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_8685;
import net.minecraft.class_8765;
import net.minecraft.class_9296;
import net.minecraft.class_9848;

import org.lwjgl.glfw.GLFW;

public final class TiersScreen extends class_437
{
	private static final int STATUE_WIDTH = 80;
	private static final int STATUE_HEIGHT = 140;
	private static final int PAD = 16;
	private static final int COL_GAP = 14;
	/**
	 * Fill colour of the backing rectangle drawn behind every column, padded by PANEL_PAD on each
	 * side.
	 */
	private static final int PANEL = 0xC0000000;
	private static final int PANEL_PAD = 6;

	private final class_437 parent;
	private final String username;
	private final UUID uuid;
	private final List<RankProvider> allProviders;

	/**
	 * Never mutated in place: each successful answer builds a new map and swaps it in, so a frame
	 * iterating it never sees a half-applied update; empty until the first success.
	 */
	private volatile Map<RankProvider, RankedPlayer> results = Map.of();

	// providers that have not answered yet, drained as each response lands
	private volatile List<RankProvider> pending;

	// providers whose last fetch failed; re-checked by the next fetch
	private final Set<RankProvider> failed = ConcurrentHashMap.newKeySet();

	private class_8765 statue;
	/**
	 * Incremented by each fetchTiers call and captured by its callbacks, so answers belonging to
	 * an older round of requests are dropped.
	 */
	private int requestId;

	public TiersScreen(final class_437 parent, final String username, final UUID uuid)
	{
		super(class_2561.method_43470("Tiers: " + username));
		this.parent = parent;
		this.username = username;
		this.uuid = uuid;
		// values() yields declaration order, which fixes the left-to-right order of the columns.
		this.allProviders = new ArrayList<>(List.of(RankProvider.values()));
		// A copy-on-write list lets frames check it while answers remove entries.
		this.pending = new CopyOnWriteArrayList<>(this.allProviders);
	}

	@Override
	protected void method_25426()
	{
		this.method_37063(
				class_4185.method_46430(class_5244.field_24339, b -> this.method_25419())
						.method_46434(this.field_22789 / 2 - 100, this.field_22790 - 32, 200, 20)
						.method_46431());

		// updateStatue removes any previous statue and fetchTiers bumps requestId, so running
		// initialization again neither stacks statues nor lets older answers land.
		this.updateStatue();
		this.fetchTiers();
	}

	@Override
	public void method_25420(
			final class_332 graphics,
			final int mouseX,
			final int mouseY,
			final float partialTick)
	{
		// menu background only, without the blur
		this.method_52752(graphics);
	}

	@Override
	public void method_25394(final class_332 graphics, final int mouseX, final int mouseY, final float partialTick)
	{
		super.method_25394(graphics, mouseX, mouseY, partialTick);

		graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 10,
				class_9848.method_61334(0xFFFFFF));

		// Columns begin right of the statue: at x 16 with width 80 and gap 14 that gives 110;
		// without a statue they start at PAD.
		final int columnsLeft = this.statue != null ? this.statue.method_46426() + STATUE_WIDTH + COL_GAP : PAD;
		final int columnsWidth = this.field_22789 - PAD - columnsLeft;

		final int count = this.allProviders.size();
		// allProviders comes from values(), so this branch is only taken when the enum has no
		// constants.
		if (count == 0)
		{
			if (this.pending.isEmpty())
			{
				graphics.method_27534(this.field_22793,
						class_2561.method_43470("Keine Tiers gefunden.").method_27692(class_124.field_1061),
						this.field_22789 / 2, this.field_22790 / 2, class_9848.method_61334(0xFF5555));
			} else
			{
				graphics.method_27534(this.field_22793,
						class_2561.method_43470("Lade Tiers...").method_27692(class_124.field_1080),
						this.field_22789 / 2, this.field_22790 / 2, class_9848.method_61334(0xAAAAAA));
			}
			return;
		}

		// Width left after the gaps, split evenly, e.g. screen width 430 gives 430-16-110 = 304,
		// and with three providers (304 - 2*14) / 3 = 92. Math.max(1, ...) keeps it positive on
		// very narrow screens.
		final int colWidth = Math.max(1, (columnsWidth - COL_GAP * Math.max(0, count - 1)) / count);
		final int top = 30;
		// reserve room for the down-mode notices above the Done button
		final int noticeHeight = this.failed.isEmpty() ? 0 : 4 + this.failed.size() * (this.field_22793.field_2000 + 2);
		// The 48 px margin keeps the columns clear of the Done button at height - 32. Two failed
		// providers with a font height of 9 reserve another 4 + 2*11 = 26 px.
		final int bottom = this.field_22790 - 48 - noticeHeight;
		int columnX = columnsLeft;
		KitOverview.HoverInfo hovered = null;
		RankProvider hoveredProvider = null;

		for (final RankProvider provider : this.allProviders)
		{
			final RankedPlayer rp = this.results.get(provider);
			if (rp != null)
			{
				final int contentHeight = KitOverview.contentHeight(provider, rp, false);
				// Clamped so a tall kit list cannot draw its panel below the bottom limit passed
				// to KitOverview.render.
				final int usedHeight = Math.min(contentHeight, bottom - top);
				graphics.method_25294(columnX - PANEL_PAD, top - PANEL_PAD,
						columnX + colWidth + PANEL_PAD, top + usedHeight + PANEL_PAD, PANEL);
				KitOverview.render(graphics, this.field_22793, columnX, top, colWidth, bottom, provider, rp, false,
						mouseX, mouseY);
				// Only the first column whose padded x-range holds the mouse is searched, so at
				// most one row is picked per frame.
				if (hovered == null && mouseX >= columnX - PANEL_PAD && mouseX <= columnX + colWidth + PANEL_PAD)
				{
					hovered = KitOverview.findHoveredRow(mouseX, mouseY, columnX, top, colWidth, bottom, provider, rp);
					if (hovered != null)
					{
						hoveredProvider = provider;
					}
				}
			} else
			{
				// A placeholder one text line tall, showing the provider's name and then either
				// Down when it is in failed or a loading hint.
				final int lineHeight = this.field_22793.field_2000 + 4;
				graphics.method_25294(columnX - PANEL_PAD, top - PANEL_PAD,
						columnX + colWidth + PANEL_PAD, top + lineHeight + PANEL_PAD, PANEL);
				final class_2561 name = class_2561.method_43470(provider.displayName()).method_27692(class_124.field_1080);
				final boolean isDown = this.failed.contains(provider);
				final class_2561 status;
				if (isDown)
				{
					status = class_2561.method_43470("Down").method_27692(class_124.field_1061);
				} else
				{
					status = class_2561.method_43470("Lade Tiers...").method_27692(class_124.field_1063);
				}

				graphics.method_27534(this.field_22793, name, columnX + colWidth / 2, top,
						class_9848.method_61334(0xAAAAAA));
				graphics.method_27534(this.field_22793, status, columnX + colWidth / 2,
						top + this.field_22793.field_2000 + 2,
						isDown ? class_9848.method_61334(0xFF5555) : class_9848.method_61334(0x666666));
			}
			columnX += colWidth + COL_GAP;
		}

		// Drawn after the loop so the tooltip is painted over every column, including those to its
		// right.
		if (hovered != null && hoveredProvider != null)
		{
			KitOverview.renderTooltip(graphics, this.field_22793, mouseX, mouseY, this.field_22789, this.field_22790,
					hoveredProvider, hovered);
		}

		if (!this.failed.isEmpty())
		{
			// Notices start right after the reserved band. For example, at height 240 with 26 px
			// reserved, they fall at y 182 and 193, above the button at 208. Their order follows
			// the concurrent set and is unspecified.
			int noticeY = this.field_22790 - 34 - noticeHeight + 2;
			for (final RankProvider provider : this.failed)
			{
				final class_2561 notice = class_2561.method_43470(provider.displayName() + " ist gerade down.")
						.method_27692(class_124.field_1061);
				graphics.method_27534(this.field_22793, notice, this.field_22789 / 2, noticeY,
						class_9848.method_61334(0xFF5555));
				noticeY += this.field_22793.field_2000 + 2;
			}
		}
	}

	@Override
	public boolean method_25404(final class_11908 event)
	{
		// Escape is consumed here and routed to the same close path as the Done button.
		if (event.comp_4795() == GLFW.GLFW_KEY_ESCAPE)
		{
			this.method_25419();
			return true;
		}
		return super.method_25404(event);
	}

	@Override
	public void method_25419()
	{
		// Both the Done button and Escape end here, handing the stored parent to method_1507.
		this.field_22787.method_1507(this.parent);
	}

	@Override
	public boolean method_25421()
	{
		return true;
	}

	// --- tier fetching ---

	/**
	 * Fetches every provider; each response fills its column in and anything still loading
	 * shows a loading hint.
	 */
	private void fetchTiers()
	{
		final int id = ++this.requestId;
		for (final RankProvider provider : this.allProviders)
		{
			RankedCache.requestForce(this.uuid, this.username, provider);
			// whenComplete may run on any thread, so all state changes are posted to the
			// field_22787 executor before they touch the screen's fields.
			RankedApi.fetch(this.uuid, this.username, provider).whenComplete((result, error) ->
					this.field_22787.execute(() ->
					{
						if (id != this.requestId)
						{
							return; // a newer fetch has started
						}
						this.pending.remove(provider);
						// error is tested first because a failed future completes with a null
						// result, so result.isEmpty() is only reached when there is no error.
						if (error != null || result.isEmpty())
						{
							this.failed.add(provider);
						} else
						{
							final RankedPlayer fetched = result.get();
							// Copy, add, then publish the new map in one assignment to the
							// volatile field.
							final Map<RankProvider, RankedPlayer> fresh = new LinkedHashMap<>(this.results);
							fresh.put(provider, fetched);
							this.results = fresh;
							RankedCache.put(provider, fetched);
							// A success clears any earlier Down mark, so the placeholder and the
							// notice both disappear.
							this.failed.remove(provider);
						}
					}));
		}
	}

	// --- the live player statue ---

	private void updateStatue()
	{
		if (this.statue != null)
		{
			this.method_37066(this.statue);
			this.statue = null;
		}
		this.statue = new class_8765(STATUE_WIDTH, STATUE_HEIGHT, this.field_22787.method_31974(),
				skinSupplier(this.field_22787, this.username, this.uuid));
		// Placed at y 30, the same top edge the columns use.
		this.statue.method_48229(PAD, 30);
		this.method_37063(this.statue);
	}

	/** Live skin of a player in our tab list if there is one, else a skin lookup by id or name. */
	static Supplier<class_8685> skinSupplier(final class_310 minecraft, final String username, final UUID uuid)
	{
		// A player found in the connection is preferred; the method reference reads that entry's
		// skin on every call.
		final class_640 online = onlinePlayer(minecraft, username, uuid);
		if (online != null)
		{
			return online::method_52810;
		}

		// version-4 ids are looked up by id, anything else by name
		final class_9296 profile = uuid != null && uuid.version() == 4
				? class_9296.method_73312(uuid)
				: class_9296.method_74889(username);
		final Supplier<class_11786.class_11787> lookup = minecraft.method_73362().method_74050(profile);
		// lookup.get() runs on each call instead of being captured once.
		return () -> lookup.get().method_73503();
	}

	private static class_640 onlinePlayer(final class_310 minecraft, final String username, final UUID uuid)
	{
		// Without a connection there is nothing to search.
		final class_634 connection = minecraft.method_1562();
		if (connection == null)
		{
			return null;
		}

		if (uuid != null)
		{
			final class_640 byId = connection.method_2871(uuid);
			if (byId != null)
			{
				return byId;
			}
		}

		if (username == null || username.isBlank())
		{
			return null;
		}
		// Fallback when the id is absent or not found: a case-insensitive name scan that returns
		// the first match.
		for (final class_640 info : connection.method_2880())
		{
			if (info.method_2966().name().equalsIgnoreCase(username))
			{
				return info;
			}
		}
		return null;
	}
}
