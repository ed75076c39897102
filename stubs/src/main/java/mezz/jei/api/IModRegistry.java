// Stand-in for JEI's IModRegistry, for building and running the mod here.
package mezz.jei.api;

import mezz.jei.api.gui.IGhostIngredientHandler;
import mezz.jei.api.gui.IGuiScreenHandler;

import net.minecraft.client.gui.GuiScreen;

public interface IModRegistry {
    <T extends GuiScreen> void addGuiScreenHandler(Class<T> guiClass, IGuiScreenHandler<T> handler);
    <T extends GuiScreen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler);
}
