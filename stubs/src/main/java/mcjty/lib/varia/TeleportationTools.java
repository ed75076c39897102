// Stand-in for McJtyLib's TeleportationTools, for building and running the mod here.
package mcjty.lib.varia;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumFacing;
import net.minecraft.world.World;

public class TeleportationTools {
    /** Moves the player into the world of that dimension at that position. */
    public static void performTeleport(EntityPlayer player, int dimension, double x, double y, double z, EnumFacing direction) {
        World destination = player.func_184102_h().func_71218_a(dimension);
        player.field_70170_p.func_72900_e(player);
        destination.func_72838_d(player);
        player.func_70107_b(x, y, z);
    }
}
