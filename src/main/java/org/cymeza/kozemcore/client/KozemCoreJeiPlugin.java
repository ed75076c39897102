/*
 * Registers GuiKozemGive with JEI in two ways: a screen handler that reports the panel bounds, and
 * a ghost-ingredient handler that turns the screen's visible slot rectangles into drop targets.
 * Dropped item stacks go back to the screen's acceptGhost, which applies them like a click.
 */
package org.cymeza.kozemcore.client;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.IModRegistry;
import mezz.jei.api.JEIPlugin;
import mezz.jei.api.gui.IGhostIngredientHandler;
import mezz.jei.api.gui.IGuiProperties;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.item.ItemStack;

@JEIPlugin
public final class KozemCoreJeiPlugin implements IModPlugin
{
	@Override
	public void register(IModRegistry registry)
	{
		registry.addGuiScreenHandler(GuiKozemGive.class, gui -> {
			// The panel has no size until the screen has been initialised
			if (gui.getPanelWidth() <= 0 || gui.getPanelHeight() <= 0)
			{
				return null;
			}
			return new GiveGuiProperties(gui);
		});
		registry.addGhostIngredientHandler(GuiKozemGive.class, new Handler());
	}

	/**
	 * Reads the panel rectangle and screen size from the screen on every call, so values set by a
	 * later func_73866_w_ are picked up.
	 */
	private static final class GiveGuiProperties implements IGuiProperties
	{
		private final GuiKozemGive gui;

		private GiveGuiProperties(GuiKozemGive gui)
		{
			this.gui = gui;
		}

		@Override
		public Class<? extends GuiScreen> getGuiClass()
		{
			return GuiKozemGive.class;
		}

		@Override
		public int getGuiLeft()
		{
			return gui.getPanelX();
		}

		@Override
		public int getGuiTop()
		{
			return gui.getPanelY();
		}

		@Override
		public int getGuiXSize()
		{
			return gui.getPanelWidth();
		}

		@Override
		public int getGuiYSize()
		{
			return gui.getPanelHeight();
		}

		@Override
		public int getScreenWidth()
		{
			return gui.field_146294_l;
		}

		@Override
		public int getScreenHeight()
		{
			return gui.field_146295_m;
		}
	}

	private static final class Handler implements IGhostIngredientHandler<GuiKozemGive>
	{
		@Override
		public <I> List<Target<I>> getTargets(GuiKozemGive gui, I ingredient, boolean doStart)
		{
			// Only item stacks can be dropped, and any other ingredient type gets no targets.
			if (!(ingredient instanceof ItemStack))
			{
				return Collections.emptyList();
			}
			List<Target<I>> result = new ArrayList<>();
			// One target per visible slot, taken from ghostTargets at the moment JEI asks.
			for (GuiKozemGive.GhostTarget target : gui.ghostTargets())
			{
				result.add(new Target<I>()
				{
					@Override
					public Rectangle getArea()
					{
						return target.area;
					}

					@Override
					public void accept(I dropped)
					{
						// The cast holds because non-stack ingredients got no targets above.
						gui.acceptGhost(target.row, target.slot, (ItemStack) dropped);
					}
				});
			}
			return result;
		}

		@Override
		public void onComplete()
		{
		}

		/**
		 * True keeps the ingredient held after a drop, so the same item can be dropped into
		 * further slots.
		 */
		@Override
		public boolean shouldKeepIngredientOnTarget()
		{
			return true;
		}
	}
}
