// Stand-in for Minecraft 1.12.2's EntityPlayer, for building and running the mod here.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.inventory.Container;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;

public abstract class EntityPlayer extends Entity {
    public final InventoryPlayer field_71071_by = new InventoryPlayer();
    public final Container field_71069_bz = new Container();
    private final GameProfile profile;

    protected EntityPlayer(World world, GameProfile profile) {
        super(world, null);
        this.profile = profile;
    }

    public GameProfile func_146103_bH() { return profile; }
    public UUID func_110124_au() { return profile.getId(); }
    public String func_70005_c_() { return profile.getName(); }
    public ItemStack func_184614_ca() { return field_71071_by.func_70448_g(); }

    public void func_145747_a(ITextComponent component) {
        System.out.println("[" + func_70005_c_() + "] " + component.func_150260_c());
    }

    /** Drops the stack as an item entity in the player's world, at the player. */
    public EntityItem func_146097_a(ItemStack stack, boolean dropAround, boolean traceItem) {
        // Both flags are ignored, and even an empty stack is spawned, at the feet with no motion;
        // Minecraft returns null for an empty stack.
        EntityItem item = new EntityItem(field_70170_p, field_70165_t, field_70163_u, field_70161_v, stack);
        field_70170_p.func_72838_d(item);
        return item;
    }
}
