/*
 * Static entry points that open client screens: one shows GuiKozemGive for a given list of player
 * names, and the other reaches the JourneyMap chunk overlay and fullscreen map only through
 * reflection.
 */
package org.cymeza.kozemcore.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.text.TextComponentString;

public final class ClientHooks
{
	private ClientHooks()
	{
	}

	public static void openGive(List<String> players)
	{
		Minecraft.func_71410_x().func_147108_a(new GuiKozemGive(players));
	}

	public static void openChunkMap()
	{
		// JourneyMap is an optional dependency, so it is only reached through reflection
		try
		{
			Class<?> overlay = Class.forName("journeymap.client.integration.kozem.KozemChunkOverlay");
			// The method is invoked on a null receiver, so it has to be static.
			overlay.getMethod("showOwnChunks").invoke(null);
			Class<?> ui = Class.forName("journeymap.client.ui.UIManager");
			Object instance = ui.getField("INSTANCE").get(null);
			ui.getMethod("getOrOpenFullscreenMap").invoke(instance);
		}
		catch (ReflectiveOperationException e)
		{
			// Any reflective failure, such as a missing class, method or field, is reported in
			// chat rather than thrown, and the null check skips the message when there is no
			// player to show it to.
			if (Minecraft.func_71410_x().field_71439_g != null)
			{
				Minecraft.func_71410_x().field_71439_g.func_145747_a(new TextComponentString(
				        "[Kozem] JourneyMap chunk view is unavailable: " + e.getMessage()));
			}
		}
	}
}
