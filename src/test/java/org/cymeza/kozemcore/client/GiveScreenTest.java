/*
 * Tests the operator give screen and the MessageGiveItems packet. Clicks at fixed coordinates in a
 * 427x240 window fill slots and send; the server delivers, refuses players without permission,
 * clamps counts and drops what does not fit at the target. The packet's wire format is checked as
 * well. Stacks print as count, "x", item and "@" metadata.
 */
package org.cymeza.kozemcore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Arrays;
import java.util.Collections;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

import org.cymeza.kozemcore.ConsoleTestBase;
import org.cymeza.kozemcore.KozemCore;
import org.cymeza.kozemcore.server.net.MessageGiveItems;
import org.junit.jupiter.api.Test;

class GiveScreenTest extends ConsoleTestBase {
    private static ItemStack stack(String item, int count) {
        // Looks the item up by registry name and uses metadata 0.
        return new ItemStack(Item.func_111206_d(item), count, 0);
    }

    @Test
    void operatorFillsTheScreenAndSendsToSelectedRows() {
        console.run("join alice op");
        console.run("join bob");
        console.run("join carol");
        assertTrue(console.run("as alice kozem give").contains("[JEI] GuiKozemGive area 48,30 297x180 of 427x240"));
        console.run("hold minecraft:diamond 2");
        // Three clicks on one slot while holding diamonds: a left click puts in 1, shift-left
        // fills the slot to 64, and a right click takes one off, leaving the 63 that bob ends up
        // with.
        console.run("click 220 115");
        console.run("click 220 115 shift");
        console.run("click 220 115 right");
        assertTrue(console.run("drag minecraft:iron_ingot 1 242 140").startsWith("Dropped"));
        // The send click delivers 63 diamonds to bob and 1 iron ingot to carol, 64 items in all,
        // and then closes the screen.
        assertInOrder(console.run("click 280 190"), "[bob] [Kozem] alice sent items to you.",
                "[carol] [Kozem] alice sent items to you.", "[alice] [Kozem] Delivered 64 items to 2 players.");
        assertEquals(null, Minecraft.func_71410_x().field_71462_r);
        assertTrue(console.run("info bob").endsWith("inventory [63xminecraft:diamond@0]\n"));
        assertTrue(console.run("info carol").endsWith("inventory [1xminecraft:iron_ingot@0]\n"));
        assertTrue(console.run("info alice").endsWith("inventory []\n"));
    }

    @Test
    void aClickBelowTheLastVisibleRowChangesNoHiddenRow() throws Exception {
        for (String player : Arrays.asList("alice op", "bob", "carol", "dave")) console.run("join " + player);
        console.run("as alice kozem give");
        console.run("hold minecraft:diamond 1");
        GuiKozemGive gui = (GuiKozemGive) Minecraft.func_71410_x().field_71462_r;
        // A window 250 high gives a 190-high panel: three rows end at y 158, ten pixels above the footer.
        gui.func_146280_a(Minecraft.func_71410_x(), 427, 250);
        // y 160 lies past the last visible row's bottom edge at 158; the empty inventory of dave
        // after the send at 280,200 shows that the click reached no row hidden below the panel.
        gui.func_73864_a(220, 160, 0);
        gui.func_73864_a(280, 200, 0);
        assertTrue(console.run("info dave").endsWith("inventory []\n"));
    }

    @Test
    void slotClicksFollowTheButtonShiftAndHeldItem() {
        ItemStack diamond = stack("minecraft:diamond", 5);
        ItemStack empty = ItemStack.field_190927_a;
        // Adding a held item to the same item raises the slot by one up to 64, so 63 becomes 64
        // and 64 stays at 64; a different held item replaces the slot, and left-clicking with
        // nothing held clears it.
        assertEquals("1xminecraft:diamond@0", GuiKozemGive.applySlotClick(empty, diamond, 0, false).toString());
        assertEquals("64xminecraft:diamond@0", GuiKozemGive.applySlotClick(stack("minecraft:diamond", 63), diamond, 0, false).toString());
        assertEquals("64xminecraft:diamond@0", GuiKozemGive.applySlotClick(stack("minecraft:diamond", 64), diamond, 0, false).toString());
        assertEquals("1xminecraft:dirt@0", GuiKozemGive.applySlotClick(stack("minecraft:diamond", 9), stack("minecraft:dirt", 1), 0, false).toString());
        assertTrue(GuiKozemGive.applySlotClick(stack("minecraft:diamond", 9), empty, 0, false).func_190926_b());
        // A right click takes one off whatever is held, so 9 becomes 8 and 1 becomes empty; shift
        // fills the slot with the held item at 64, replacing dirt, and does nothing when nothing
        // is held.
        assertEquals("8xminecraft:diamond@0", GuiKozemGive.applySlotClick(stack("minecraft:diamond", 9), empty, 1, false).toString());
        assertTrue(GuiKozemGive.applySlotClick(stack("minecraft:diamond", 1), diamond, 1, false).func_190926_b());
        assertEquals("64xminecraft:dirt@0", GuiKozemGive.applySlotClick(stack("minecraft:dirt", 2), diamond, 1, true).toString());
        assertEquals("64xminecraft:diamond@0", GuiKozemGive.applySlotClick(empty, diamond, 0, true).toString());
        assertTrue(GuiKozemGive.applySlotClick(empty, empty, 2, true).func_190926_b());
    }

    @Test
    void serverRefusesAPlayerWithoutPermission() {
        console.run("join bob");
        console.run("join carol");
        String printed = console.run("as bob kozem give");
        KozemCore.NETWORK.sendToServer(new MessageGiveItems(Collections.singletonList(
                new MessageGiveItems.Delivery("carol", Collections.singletonList(stack("minecraft:diamond", 1))))));
        // The refusal can show up in the output of the open command or of the empty run that
        // follows, so both outputs are searched.
        assertTrue((printed + console.run("")).contains("[bob] [Kozem] You do not have permission to deliver items."));
        assertTrue(console.run("info carol").endsWith("inventory []\n"));
    }

    @Test
    void countsAreClampedAndWhatDoesNotFitIsDroppedAtTheTarget() {
        console.run("join alice op");
        console.run("join bob");
        EntityPlayerMP bob = server().func_184103_al().func_152612_a("bob");
        // Slots 1 to 35 are full of dirt and slot 0 has room for just one stone, so only one item
        // of the delivery fits.
        for (int slot = 1; slot < 36; slot++) bob.field_71071_by.func_70299_a(slot, stack("minecraft:dirt", 64));
        bob.field_71071_by.func_70299_a(0, stack("minecraft:stone", 63));
        KozemCore.NETWORK.sendToServer(new MessageGiveItems(Collections.singletonList(new MessageGiveItems.Delivery("bob",
                Arrays.asList(ItemStack.field_190927_a, stack("minecraft:stone", 200))))));
        assertTrue(console.run("").contains("[alice] [Kozem] Delivered 64 items to 1 player."));
        assertEquals("64xminecraft:stone@0", bob.field_71071_by.func_70301_a(0).toString());
        // The dropped stack is the last entity added to the overworld.
        EntityItem dropped = (EntityItem) overworld().field_72996_f.get(overworld().field_72996_f.size() - 1);
        assertEquals("63xminecraft:stone@0", dropped.func_92059_d().toString());
        assertEquals(bob.field_70165_t, dropped.field_70165_t);
        // clampCount(5, 0) returns 1, so a zero count is raised rather than sent as nothing.
        assertEquals(1, MessageGiveItems.clampCount(5, 0));
    }

    @Test
    void giveMessageWireIsCountNameAndFiveStacks() {
        MessageGiveItems sent = new MessageGiveItems(Collections.singletonList(
                new MessageGiveItems.Delivery("bob", Collections.singletonList(stack("minecraft:diamond", 3)))));
        ByteBuf buffer = Unpooled.buffer();
        sent.toBytes(buffer);
        MessageGiveItems received = new MessageGiveItems();
        received.fromBytes(buffer);
        // Nothing is left unread, and the one stack comes back padded with empty air stacks to a
        // fixed five.
        assertEquals(0, buffer.readableBytes());
        assertEquals("bob", received.deliveries().get(0).player);
        assertEquals("[3xminecraft:diamond@0, 0xminecraft:air@0, 0xminecraft:air@0, 0xminecraft:air@0, 0xminecraft:air@0]",
                received.deliveries().get(0).stacks.toString());
        ByteBuf negative = Unpooled.buffer().writeInt(-4);
        // A negative delivery count reads as no deliveries at all.
        received.fromBytes(negative);
        assertTrue(received.deliveries().isEmpty());
    }
}
