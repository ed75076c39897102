// Stand-in for Minecraft 1.12.2's CommandSetDefaultSpawnpoint, for building and running the mod here.
package net.minecraft.command.server;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;

public class CommandSetDefaultSpawnpoint extends CommandBase {
    @Override public String func_71517_b() { return "setworldspawn"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/setworldspawn [<x> <y> <z>]"; }
    @Override public int func_82362_a() { return 2; }

    /** Sets the overworld's spawn to the given position, or to the player's own without arguments. */
    @Override public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        BlockPos pos;
        if (args.length == 3) {
            // Takes plain integers only, while Minecraft's parser also takes relative ~
            // coordinates.
            pos = new BlockPos(func_175755_a(args[0]), func_175755_a(args[1]), func_175755_a(args[2]));
        } else if (args.length == 0 && sender instanceof EntityPlayerMP) {
            EntityPlayerMP player = (EntityPlayerMP) sender;
            pos = new BlockPos(player.field_70165_t, player.field_70163_u, player.field_70161_v);
        } else {
            throw new WrongUsageException(func_71518_a(sender));
        }
        // Always sets the overworld here, while Minecraft sets the sender's own world and tells
        // every player.
        server.func_71218_a(0).func_175652_B(pos);
        sender.func_145747_a(new TextComponentString("Set the world spawn point to (" + pos.func_177958_n() + ", "
                + pos.func_177956_o() + ", " + pos.func_177952_p() + ")"));
    }
}
