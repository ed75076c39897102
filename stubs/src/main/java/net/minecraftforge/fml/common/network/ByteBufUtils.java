// Stand-in for Forge 1.12.2's ByteBufUtils, for building and running the mod here.
package net.minecraftforge.fml.common.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompressedStreamTools;

public class ByteBufUtils {
    public static void writeUTF8String(ByteBuf to, String string) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        // Forge writes the length as a VarInt and rejects over-long strings; this stub writes a
        // four-byte int and takes any length.
        to.writeInt(bytes.length);
        to.writeBytes(bytes);
    }

    public static String readUTF8String(ByteBuf from) {
        byte[] bytes = new byte[from.readInt()];
        from.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** A flag, then the item's name, count, metadata and tag; the empty stack is the flag alone. */
    public static void writeItemStack(ByteBuf to, ItemStack stack) {
        to.writeBoolean(!stack.func_190926_b());
        if (stack.func_190926_b()) return;
        writeUTF8String(to, stack.func_77973_b().getRegistryName().toString());
        to.writeInt(stack.func_190916_E());
        to.writeShort(stack.func_77960_j());
        writeUTF8String(to, stack.func_77978_p() == null ? "" : CompressedStreamTools.toJsonString(stack.func_77978_p()));
    }

    public static ItemStack readItemStack(ByteBuf from) {
        if (!from.readBoolean()) return ItemStack.field_190927_a;
        ItemStack stack = new ItemStack(Item.func_111206_d(readUTF8String(from)), from.readInt(), from.readShort());
        String tag = readUTF8String(from);
        if (!tag.isEmpty()) stack.func_77982_d(CompressedStreamTools.fromJsonString(tag));
        return stack;
    }
}
