// Stand-in for JEI's IGuiScreenHandler, for building and running the mod here.
package mezz.jei.api.gui;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiScreen;

public interface IGuiScreenHandler<T extends GuiScreen> {
    @Nullable
    IGuiProperties apply(T guiScreen);
}
