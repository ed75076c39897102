// Stand-in for the Kozem guide mod's KozemGuideCommand, for building and running the mod here.
package org.cymeza.kozem.client.book;

import net.minecraft.client.Minecraft;
import net.minecraft.util.text.TextComponentString;

public class KozemGuideCommand {
    /** Tells the local player what the guide does with those arguments; none opens it. */
    public static void executeFromUnified(String[] args) {
        String action = args.length == 0 ? "open" : String.join(" ", args);
        Minecraft.func_71410_x().field_71439_g.func_145747_a(new TextComponentString(
                "[Kozem Guide] " + action + " (" + args.length + " argument" + (args.length == 1 ? "" : "s") + ")"));
    }
}
