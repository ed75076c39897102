/*
 * Client screen for choosing items to send to several players, where each Row holds one player
 * name, a selected flag and SLOTS_PER_PLAYER stack slots. func_73866_w_ computes the panel layout
 * from the screen size. Drawing, the hit tests rowAt and slotAt, and ghostTargets all read those
 * panel fields plus scroll, so they depend on that layout having been set. Mouse clicks on a slot
 * and JEI drops through acceptGhost both go through applySlotClick, and a non-empty result ticks
 * the row. The Send button packs every selected row into a MessageGiveItems, sends it to the
 * server and closes the screen.
 */
package org.cymeza.kozemcore.client;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextFormatting;

import org.lwjgl.input.Mouse;
import org.cymeza.kozemcore.KozemCore;
import org.cymeza.kozemcore.server.net.MessageGiveItems;

public final class GuiKozemGive extends GuiScreen
{
	/**
	 * One player's entry in the list.
	 */
	public static final class Row
	{
		public final String player;
		public final List<ItemStack> stacks = new ArrayList<>();
		public boolean selected;

		/**
		 * Stacks starts with one empty stack per slot, so every index from 0 to SLOTS_PER_PLAYER -
		 * 1 is valid for get and set from the start.
		 */
		private Row(String player)
		{
			this.player = player;
			for (int i = 0; i < MessageGiveItems.SLOTS_PER_PLAYER; i++)
			{
				stacks.add(ItemStack.field_190927_a);
			}
		}
	}

	/**
	 * Hit-test result pairing a row with a slot index inside it.
	 */
	private static final class SlotRef
	{
		final Row row;
		final int slot;

		SlotRef(Row row, int slot)
		{
			this.row = row;
			this.slot = slot;
		}
	}

	private final List<Row> rows = new ArrayList<>();
	/**
	 * Index of the first visible row. The wheel handler changes it without bounds, and
	 * func_73863_a clamps it before drawing.
	 */
	private int scroll;
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;

	/**
	 * Row pitch, offset of the first row below the panel top, and space kept below the rows for
	 * the hint line and the buttons.
	 */
	private static final int ROW_HEIGHT = 24;
	private static final int ROW_TOP = 56;
	private static final int ROW_BOTTOM_GUTTER = 52;

	public GuiKozemGive(List<String> players)
	{
		for (String player : players)
		{
			rows.add(new Row(player));
		}
	}

	int getPanelX()
	{
		return panelX;
	}

	int getPanelY()
	{
		return panelY;
	}

	int getPanelWidth()
	{
		return panelWidth;
	}

	int getPanelHeight()
	{
		return panelHeight;
	}

	/**
	 * Screen width minus 130, kept between 200 and 360. For example, a 427-wide screen gives
	 * min(360, 297) = 297.
	 */
	static int panelWidthFor(int screenWidth)
	{
		return Math.min(360, Math.max(200, screenWidth - 130));
	}

	static int panelXFor(int screenWidth, int calculatedPanelWidth)
	{
		// Shift the panel left when needed so the JEI item list on the right stays usable
		int centered = (screenWidth - calculatedPanelWidth) / 2;
		// This leaves at least 82 pixels right of the panel. For width 480 and a panel of 360,
		// centered is 60 but this is 38, so the panel sits at 38; the floor of 15 wins on very
		// narrow screens.
		int withJeiMinimum = screenWidth - calculatedPanelWidth - 82;
		return Math.max(15, Math.min(centered, withJeiMinimum));
	}

	/**
	 * Screen height minus 60, kept between 120 and 300.
	 */
	static int panelHeightFor(int screenHeight)
	{
		return Math.min(300, Math.max(120, screenHeight - 60));
	}

	/**
	 * Rows that fit between ROW_TOP and the bottom gutter, never fewer than one. A 240-high panel
	 * gives (240 - 56 - 52) / 24 = 5.
	 */
	static int visibleRowsFor(int calculatedPanelHeight)
	{
		return Math.max(1, (calculatedPanelHeight - ROW_TOP - ROW_BOTTOM_GUTTER) / ROW_HEIGHT);
	}

	/**
	 * Largest scroll that still fills the view. For example, 12 players with 5 visible rows give
	 * 7, and fewer players than rows give 0.
	 */
	static int maxScrollFor(int playerCount, int calculatedPanelHeight)
	{
		return Math.max(0, playerCount - visibleRowsFor(calculatedPanelHeight));
	}

	@Override
	public void func_73866_w_()
	{
		// The layout has to be set before the buttons, which are placed from it.
		panelWidth = panelWidthFor(field_146294_l);
		panelHeight = panelHeightFor(field_146295_m);
		panelX = panelXFor(field_146294_l, panelWidth);
		panelY = (field_146295_m - panelHeight) / 2;
		field_146292_n.clear();

		// Narrow panels get shorter labels and narrower buttons so that all three buttons fit
		// along the bottom edge. Ids 1 to 3 are what func_146284_a dispatches on.
		if (panelWidth < 280)
		{
			field_146292_n.add(new GuiButton(1, panelX + panelWidth - 82, panelY + panelHeight - 27, 74,
			        20, "Send"));
			field_146292_n.add(new GuiButton(2, panelX + 8, panelY + panelHeight - 27, 54, 20, "All"));
			field_146292_n.add(new GuiButton(3, panelX + 66, panelY + panelHeight - 27, 48, 20, "Clear"));
		}
		else
		{
			field_146292_n.add(new GuiButton(1, panelX + panelWidth - 112, panelY + panelHeight - 27,
			        100, 20, "Send Items"));
			field_146292_n.add(new GuiButton(2, panelX + 12, panelY + panelHeight - 27, 76, 20,
			        "Select All"));
			field_146292_n.add(new GuiButton(3, panelX + 94, panelY + panelHeight - 27, 60, 20, "Clear"));
		}
	}

	@Override
	public void func_73863_a(int mouseX, int mouseY, float partialTicks)
	{
		func_146276_q_();
		func_73734_a(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xEE10151D);
		func_73734_a(panelX, panelY, panelX + panelWidth, panelY + 34, 0xFF310810);
		func_73732_a(field_146289_q, "Send Items to Players", panelX + panelWidth / 2,
		        panelY + 10, 0xFFFFFFFF);

		field_146289_q.func_78276_b("Player", panelX + 35, panelY + 42, 0xFFCCCCCC);
		// Header and player names are trimmed to the space on either side of the first slot, with
		// a width of at least 1 for very narrow layouts.
		String itemHeader = field_146289_q.func_78269_a("Items — drag from JEI",
		        Math.max(1, panelX + panelWidth - slotX(0) - 8));
		field_146289_q.func_78276_b(itemHeader, slotX(0), panelY + 42, 0xFFCCCCCC);

		int top = panelY + ROW_TOP;
		int bottom = panelY + panelHeight - ROW_BOTTOM_GUTTER;
		int visible = visibleRowsFor(panelHeight);
		// Clamped each frame because wheel events adjust scroll without bounds.
		scroll = Math.max(0, Math.min(scroll, maxScrollFor(rows.size(), panelHeight)));
		// Draws at most visible rows starting at scroll, and stops early when the list runs out.
		for (int shown = 0; shown < visible && shown + scroll < rows.size(); shown++)
		{
			Row row = rows.get(shown + scroll);
			int y = top + shown * ROW_HEIGHT;
			func_73734_a(panelX + 10, y, panelX + panelWidth - 10, y + 22,
			        shown % 2 == 0 ? 0xFF1B2531 : 0xFF151D27);

			func_73734_a(panelX + 17, y + 5, panelX + 29, y + 17, 0xFF05070A);
			if (row.selected)
			{
				func_73734_a(panelX + 19, y + 7, panelX + 27, y + 15, 0xFFDB1736);
				field_146289_q.func_78276_b("✓", panelX + 19, y + 5, 0xFFFFFFFF);
			}
			String name = field_146289_q.func_78269_a(row.player,
			        Math.max(1, slotX(0) - (panelX + 35) - 5));
			field_146289_q.func_78276_b(name, panelX + 35, y + 7,
			        row.selected ? 0xFFFFFFFF : 0xFFB8C1CC);

			// Each slot is an 18-pixel box inside a one-pixel border, and items are drawn one
			// pixel in so they sit within it.
			for (int slot = 0; slot < MessageGiveItems.SLOTS_PER_PLAYER; slot++)
			{
				int x = slotX(slot);
				func_73734_a(x - 1, y + 1, x + 19, y + 21, 0xFF59636E);
				func_73734_a(x, y + 2, x + 18, y + 20, 0xFF202A35);
				ItemStack stack = row.stacks.get(slot);
				if (!stack.func_190926_b())
				{
					field_146296_j.func_180450_b(stack, x + 1, y + 3);
					field_146296_j.func_180453_a(field_146289_q, stack, x + 1, y + 3, null);
				}
			}
		}

		int maxScroll = maxScrollFor(rows.size(), panelHeight);
		if (maxScroll > 0)
		{
			// Thumb length follows the share of rows visible, with a minimum of 12, and its offset
			// follows scroll / maxScroll. With a 132-pixel track and 5 of 12 rows shown, the thumb
			// is 55 pixels long, and scroll 7 puts its end exactly at the bottom.
			int trackHeight = bottom - top;
			int thumbHeight = Math.max(12, trackHeight * visible / rows.size());
			int thumbY = top + (trackHeight - thumbHeight) * scroll / maxScroll;
			func_73734_a(panelX + panelWidth - 7, top, panelX + panelWidth - 4, bottom,
			        0xFF0A0E13);
			func_73734_a(panelX + panelWidth - 7, thumbY, panelX + panelWidth - 4, thumbY + thumbHeight,
			        0xFFDB1736);
		}

		// Buttons are drawn after the rows, and the tooltip after the buttons so it lies on top.
		super.func_73863_a(mouseX, mouseY, partialTicks);
		SlotRef hovered = slotAt(mouseX, mouseY);
		if (hovered != null && !hovered.row.stacks.get(hovered.slot).func_190926_b())
		{
			GlStateManager.func_179140_f();
			func_146285_a(hovered.row.stacks.get(hovered.slot), mouseX, mouseY);
		}
		String controls = field_146289_q.func_78269_a(
		        TextFormatting.GRAY + "Shift: 64  •  Left: +1 / empty clears  •  Right: -1",
		        Math.max(1, panelWidth - 20));
		func_73732_a(field_146289_q, controls, panelX + panelWidth / 2,
		        panelY + panelHeight - 45, 0xFFB8C1CC);
	}

	/**
	 * Slots are aligned to the right: slot 0 starts 128 pixels left of the panel's right edge, and
	 * each later slot starts 22 pixels further right.
	 */
	private int slotX(int slot)
	{
		return panelX + panelWidth - 128 + slot * 22;
	}

	@Override
	protected void func_146284_a(GuiButton button)
	{
		if (button.field_146127_k == 1)
		{
			send();
		}
		else if (button.field_146127_k == 2)
		{
			for (Row row : rows)
			{
				row.selected = true;
			}
		}
		else if (button.field_146127_k == 3)
		{
			for (Row row : rows)
			{
				row.selected = false;
				for (int i = 0; i < row.stacks.size(); i++)
				{
					row.stacks.set(i, ItemStack.field_190927_a);
				}
			}
		}
	}

	/**
	 * Only selected rows are sent, each with its stacks list passed as it is. A message is still
	 * sent when nothing is selected.
	 */
	private void send()
	{
		List<MessageGiveItems.Delivery> deliveries = new ArrayList<>();
		for (Row row : rows)
		{
			if (row.selected)
			{
				deliveries.add(new MessageGiveItems.Delivery(row.player, row.stacks));
			}
		}
		KozemCore.NETWORK.sendToServer(new MessageGiveItems(deliveries));
		// Closes the screen after sending.
		field_146297_k.func_147108_a(null);
	}

	@Override
	protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException
	{
		// Slot hits come first and use the main-hand item as the offered stack. Other buttons on a
		// slot fall through to the checkbox and button handling.
		SlotRef ref = slotAt(mouseX, mouseY);
		if (ref != null && (mouseButton == 0 || mouseButton == 1))
		{
			ItemStack held = field_146297_k.field_71439_g.func_184614_ca();
			ItemStack updated = applySlotClick(ref.row.stacks.get(ref.slot), held, mouseButton,
			        func_146272_n());
			ref.row.stacks.set(ref.slot, updated);
			if (!updated.func_190926_b())
			{
				ref.row.selected = true;
			}
			return;
		}
		Row row = rowAt(mouseX, mouseY);
		// Clicking the checkbox column toggles the row
		if (row != null && mouseX >= panelX + 14 && mouseX < panelX + 32)
		{
			row.selected = !row.selected;
			return;
		}
		// Everything else goes to the superclass so that the bottom buttons still receive clicks.
		super.func_73864_a(mouseX, mouseY, mouseButton);
	}

	/**
	 * Gives a slot's new content from its current stack, the offered stack, the button and the
	 * shift state. It copies before resizing, so neither input is changed.
	 */
	static ItemStack applySlotClick(ItemStack current, ItemStack held, int mouseButton,
	        boolean shift)
	{
		// A slot is "same" when it already holds the offered item with equal tag data, so a left
		// click adds to it instead of replacing it.
		boolean same = !current.func_190926_b() && ItemStack.func_179545_c(current, held)
		        && ItemStack.func_77970_a(current, held);
		// Shift sets 64 of the slot's item, or of the offered item when the slot is empty,
		// whatever the button.
		if (shift)
		{
			ItemStack selected = !current.func_190926_b() ? current : held;
			if (selected.func_190926_b())
			{
				return ItemStack.field_190927_a;
			}
			ItemStack result = selected.func_77946_l();
			result.func_190920_e(64);
			return result;
		}
		// A left click with nothing offered empties the slot. A matching slot grows by one up to
		// 64, so 63 becomes 64 and 64 stays 64, and a different item replaces it with a count of
		// 1.
		if (mouseButton == 0)
		{
			if (held.func_190926_b())
			{
				return ItemStack.field_190927_a;
			}
			ItemStack result = same ? current.func_77946_l() : held.func_77946_l();
			result.func_190920_e(same ? Math.min(64, current.func_190916_E() + 1) : 1);
			return result;
		}
		// A right click removes one and empties the slot at a count of 1. An empty slot is left as
		// it is.
		if (mouseButton == 1 && !current.func_190926_b())
		{
			if (current.func_190916_E() <= 1)
			{
				return ItemStack.field_190927_a;
			}
			ItemStack result = current.func_77946_l();
			result.func_190920_e(current.func_190916_E() - 1);
			return result;
		}
		return current;
	}

	@Override
	public void func_146274_d() throws IOException
	{
		super.func_146274_d();
		int wheel = Mouse.getEventDWheel();
		if (wheel != 0)
		{
			// Moves one row per wheel event regardless of the delta: down goes further into the
			// list, up goes back.
			scroll += wheel < 0 ? 1 : -1;
		}
	}

	/**
	 * A JEI drop area that pairs a row and slot with that slot's on-screen rectangle.
	 */
	public static final class GhostTarget
	{
		public final Row row;
		public final int slot;
		public final Rectangle area;

		private GhostTarget(Row row, int slot, Rectangle area)
		{
			this.row = row;
			this.slot = slot;
			this.area = area;
		}
	}

	/**
	 * Uses the same row range and slot geometry as drawing, so drop areas line up with the drawn
	 * slots. The list is rebuilt on each call and is read-only for callers.
	 */
	public List<GhostTarget> ghostTargets()
	{
		List<GhostTarget> targets = new ArrayList<>();
		int top = panelY + ROW_TOP;
		int visible = visibleRowsFor(panelHeight);
		for (int shown = 0; shown < visible && shown + scroll < rows.size(); shown++)
		{
			Row row = rows.get(shown + scroll);
			int y = top + shown * ROW_HEIGHT;
			for (int slot = 0; slot < MessageGiveItems.SLOTS_PER_PLAYER; slot++)
			{
				targets.add(new GhostTarget(row, slot, new Rectangle(slotX(slot), y + 2, 18, 18)));
			}
		}
		return Collections.unmodifiableList(targets);
	}

	/**
	 * Treats a JEI drop like a click on the slot, with the dropped stack as the offered item and
	 * the current mouse event's button and shift state.
	 */
	public void acceptGhost(Row row, int slot, ItemStack ingredient)
	{
		// Any button other than left or right acts as a left click
		int mouseButton = Mouse.getEventButton();
		if (mouseButton != 0 && mouseButton != 1)
		{
			mouseButton = 0;
		}
		ItemStack updated = applySlotClick(row.stacks.get(slot), ingredient, mouseButton,
		        func_146272_n());
		row.stacks.set(slot, updated);
		// As with direct clicks, filling a slot ticks the row.
		if (!updated.func_190926_b())
		{
			row.selected = true;
		}
	}

	/**
	 * Maps a point to the row under it, or null outside the rows or their 10-pixel side margins.
	 * With scroll 2, a point 50 pixels below the top is in visible row 2 and returns rows[4].
	 */
	private Row rowAt(int mouseX, int mouseY)
	{
		int top = panelY + ROW_TOP;
		int bottom = top + visibleRowsFor(panelHeight) * ROW_HEIGHT;
		if (mouseY < top || mouseY >= bottom || mouseX < panelX + 10
		        || mouseX >= panelX + panelWidth - 10)
		{
			return null;
		}
		int index = scroll + (mouseY - top) / ROW_HEIGHT;
		// The bound check covers a partly filled last page, where visible rows extend past the end
		// of the list.
		return index >= 0 && index < rows.size() ? rows.get(index) : null;
	}

	/**
	 * Uses rowAt for the vertical test and then checks each 18-pixel slot column, so the 4-pixel
	 * gaps between slots return null.
	 */
	private SlotRef slotAt(int mouseX, int mouseY)
	{
		Row row = rowAt(mouseX, mouseY);
		if (row == null)
		{
			return null;
		}
		for (int slot = 0; slot < MessageGiveItems.SLOTS_PER_PLAYER; slot++)
		{
			int x = slotX(slot);
			if (mouseX >= x && mouseX < x + 18)
			{
				return new SlotRef(row, slot);
			}
		}
		return null;
	}

	/**
	 * Returning false keeps the game running while this screen is open.
	 */
	@Override
	public boolean func_73868_f()
	{
		return false;
	}
}
