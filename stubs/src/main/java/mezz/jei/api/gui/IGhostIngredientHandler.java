// Stand-in for JEI's IGhostIngredientHandler, for building and running the mod here.
package mezz.jei.api.gui;

import java.awt.Rectangle;
import java.util.List;

import net.minecraft.client.gui.GuiScreen;

public interface IGhostIngredientHandler<T extends GuiScreen> {
    <I> List<Target<I>> getTargets(T gui, I ingredient, boolean doStart);
    void onComplete();
    boolean shouldKeepIngredientOnTarget();

    interface Target<I> {
        Rectangle getArea();
        void accept(I ingredient);
    }
}
