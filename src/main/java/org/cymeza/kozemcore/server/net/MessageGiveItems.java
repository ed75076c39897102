/*
 * Network message carrying item deliveries, each made of a player name and up to SLOTS_PER_PLAYER
 * stacks, together with the handler that hands them out. toBytes writes exactly five stacks per
 * delivery, padding with field_190927_a, which lets fromBytes read a fixed five back. The handler
 * queues deliver through the sender's func_71121_q object. deliver checks the sender with
 * func_70003_b before touching any target, looks up each name, and reports the totals back to the
 * sender.
 */
package org.cymeza.kozemcore.server.net;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextComponentString;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public final class MessageGiveItems implements IMessage {
    public static final int SLOTS_PER_PLAYER = 5;

    public static final class Delivery {
        public final String player;
        public final List<ItemStack> stacks;
        /**
         * The stack list is copied, so later changes to the caller's list do not reach the
         * message.
         */
        public Delivery(String player, List<ItemStack> stacks) { this.player = player; this.stacks = new ArrayList<>(stacks); }
    }

    private List<Delivery> deliveries = new ArrayList<>();

    public MessageGiveItems() { }
    public MessageGiveItems(List<Delivery> deliveries) { this.deliveries = new ArrayList<>(deliveries); }

    @Override
    public void toBytes(ByteBuf out) {
        out.writeInt(deliveries.size());
        for (Delivery delivery : deliveries) {
            ByteBufUtils.writeUTF8String(out, delivery.player);
            for (int i = 0; i < SLOTS_PER_PLAYER; i++) {
                ByteBufUtils.writeItemStack(out, i < delivery.stacks.size() ? delivery.stacks.get(i) : ItemStack.field_190927_a);
            }
        }
    }

    @Override
    public void fromBytes(ByteBuf in) {
        // The count is clamped to 0..100, so a negative count reads no deliveries and a huge one
        // cannot size the list.
        int count = Math.max(0, Math.min(100, in.readInt()));
        deliveries = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            String player = ByteBufUtils.readUTF8String(in);
            List<ItemStack> stacks = new ArrayList<>(SLOTS_PER_PLAYER);
            for (int slot = 0; slot < SLOTS_PER_PLAYER; slot++) stacks.add(ByteBufUtils.readItemStack(in));
            deliveries.add(new Delivery(player, stacks));
        }
    }

    public List<Delivery> deliveries() { return Collections.unmodifiableList(deliveries); }

    public static final class Handler implements IMessageHandler<MessageGiveItems, IMessage> {
        @Override
        public IMessage onMessage(MessageGiveItems message, MessageContext context) {
            EntityPlayerMP operator = context.getServerHandler().field_147369_b;
            operator.func_71121_q().func_152344_a(() -> deliver(operator, message.deliveries));
            return null;
        }

        private static void deliver(EntityPlayerMP operator, List<Delivery> deliveries) {
            if (!operator.func_70003_b(4, "kozem")) {
                operator.func_145747_a(new TextComponentString("[Kozem] You do not have permission to deliver items."));
                return;
            }
            int itemCount = 0;
            int playerCount = 0;
            for (Delivery delivery : deliveries) {
                EntityPlayerMP target = operator.func_184102_h().func_184103_al().func_152612_a(delivery.player);
                // Names that func_152612_a cannot resolve are skipped silently and do not count
                // toward playerCount.
                if (target == null) continue;
                boolean delivered = false;
                for (ItemStack requested : delivery.stacks) {
                    // Stacks for which func_190926_b is true, or whose item has no registry name,
                    // are skipped.
                    if (requested.func_190926_b() || requested.func_77973_b().getRegistryName() == null) continue;
                    ItemStack stack = requested.func_77946_l();
                    stack.func_190920_e(clampCount(stack.func_190916_E(), 64));
                    // This is counted before insertion, so the total includes any remainder that
                    // is passed on to func_146097_a.
                    itemCount += stack.func_190916_E();
                    delivered = true;
                    // Whatever func_70441_a does not accept, when the remainder is non-empty, is
                    // handed to func_146097_a.
                    if (!target.field_71071_by.func_70441_a(stack) && !stack.func_190926_b()) {
                        target.func_146097_a(stack, false, false);
                    }
                }
                // A target is counted and notified only if at least one of its stacks was usable.
                if (delivered) {
                    playerCount++;
                    target.field_71069_bz.func_75142_b();
                    target.func_145747_a(new TextComponentString("[Kozem] " + operator.func_70005_c_() + " sent items to you."));
                }
            }
            // For example, three stacks of 64 sent to one player report "Delivered 192 items to 1
            // player."
            operator.func_145747_a(new TextComponentString("[Kozem] Delivered " + itemCount + " items to " + playerCount + " player" + (playerCount == 1 ? "" : "s") + "."));
        }
    }

    /**
     * Caps requested at maximum but never returns below 1, and a maximum below 1 acts as 1:
     * clampCount(0, 64) is 1, clampCount(200, 64) is 64 and clampCount(10, 0) is 1.
     */
    public static int clampCount(int requested, int maximum) {
        return Math.max(1, Math.min(requested, Math.max(1, maximum)));
    }
}
