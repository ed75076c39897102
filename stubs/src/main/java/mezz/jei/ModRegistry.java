// Stand-in for JEI's runtime, for building and running the mod here: it keeps what the plugins
// registered, reports a screen's area when the screen opens, and drops dragged ingredients.
package mezz.jei;

import java.util.HashMap;
import java.util.Map;

import mezz.jei.api.IModRegistry;
import mezz.jei.api.gui.IGhostIngredientHandler;
import mezz.jei.api.gui.IGuiProperties;
import mezz.jei.api.gui.IGuiScreenHandler;

import net.minecraft.client.gui.GuiScreen;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

public class ModRegistry implements IModRegistry {
    private final Map<Class<?>, IGuiScreenHandler<?>> screenHandlers = new HashMap<>();
    private final Map<Class<?>, IGhostIngredientHandler<?>> ghostHandlers = new HashMap<>();

    @Override public <T extends GuiScreen> void addGuiScreenHandler(Class<T> guiClass, IGuiScreenHandler<T> handler) {
        screenHandlers.put(guiClass, handler);
    }

    @Override public <T extends GuiScreen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler) {
        ghostHandlers.put(guiClass, handler);
    }

    /** Asks the screen's handler for its area, where JEI would lay out its item list beside it. */
    @SubscribeEvent
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onGuiInit(GuiScreenEvent.InitGuiEvent.Post event) {
        IGuiScreenHandler handler = screenHandlers.get(event.getGui().getClass());
        if (handler == null) return;
        IGuiProperties properties = handler.apply(event.getGui());
        System.out.println(properties == null ? "[JEI] " + event.getGui().getClass().getSimpleName() + " reports no area"
                : "[JEI] " + properties.getGuiClass().getSimpleName() + " area " + properties.getGuiLeft() + "," + properties.getGuiTop()
                + " " + properties.getGuiXSize() + "x" + properties.getGuiYSize() + " of " + properties.getScreenWidth() + "x"
                + properties.getScreenHeight());
    }

    /** Drops the ingredient into the screen's target under the point; false when there is none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean drop(GuiScreen gui, Object ingredient, int x, int y) {
        IGhostIngredientHandler handler = ghostHandlers.get(gui.getClass());
        if (handler == null) return false;
        boolean dropped = false;
        for (Object target : handler.getTargets(gui, ingredient, true)) {
            IGhostIngredientHandler.Target<Object> slot = (IGhostIngredientHandler.Target<Object>) target;
            if (slot.getArea().contains(x, y)) {
                slot.accept(ingredient);
                dropped = true;
                break;
            }
        }
        handler.onComplete();
        return dropped;
    }
}
