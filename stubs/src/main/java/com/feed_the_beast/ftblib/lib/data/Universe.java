// Stand-in for FTBLib's Universe, for building and running the mod here: every player it is asked
// for is known, each in a team of their own.
package com.feed_the_beast.ftblib.lib.data;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.command.ICommandSender;
import net.minecraftforge.fml.common.FMLCommonHandler;

public class Universe {
    private static final Universe INSTANCE = new Universe();
    private final Map<String, ForgePlayer> players = new HashMap<>();

    public static Universe get() { return INSTANCE; }

    public ForgePlayer getPlayer(ICommandSender player) { return getPlayer(player.func_70005_c_()); }

    public ForgePlayer getPlayer(CharSequence name) {
        return players.computeIfAbsent(name.toString().toLowerCase(Locale.ROOT), id -> {
            ForgePlayer player = new ForgePlayer(FMLCommonHandler.instance().getMinecraftServerInstance()
                    .func_152358_ax().func_152655_a(name.toString()));
            player.team = new ForgeTeam(id);
            player.team.owner = player;
            return player;
        });
    }
}
