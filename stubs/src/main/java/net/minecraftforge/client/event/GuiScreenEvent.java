// Stand-in for Forge 1.12.2's GuiScreenEvent, for building and running the mod here.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiScreen;
import net.minecraftforge.fml.common.eventhandler.Event;

public class GuiScreenEvent extends Event {
    private final GuiScreen gui;

    public GuiScreenEvent(GuiScreen gui) { this.gui = gui; }

    public GuiScreen getGui() { return gui; }

    public static class InitGuiEvent extends GuiScreenEvent {
        public InitGuiEvent(GuiScreen gui) { super(gui); }

        /** Posted once a screen has been initialised. */
        public static class Post extends InitGuiEvent {
            public Post(GuiScreen gui) { super(gui); }
        }
    }
}
