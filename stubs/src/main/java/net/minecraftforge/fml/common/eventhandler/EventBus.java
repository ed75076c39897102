// Stand-in for Forge 1.12.2's EventBus, for building and running the mod here.
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class EventBus {
    private final Set<Object> targets = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<Object[]> listeners = new ArrayList<>();

    /** Subscribes the object's public @SubscribeEvent methods; a second register of it changes nothing. */
    public void register(Object target) {
        if (!targets.add(target)) return;
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1) {
                listeners.add(new Object[] {target, method});
            }
        }
    }

    /** Calls every listener whose parameter type fits the event, in registration order. */
    public void post(Event event) {
        for (Object[] listener : new ArrayList<>(listeners)) {
            Method method = (Method) listener[1];
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                method.invoke(listener[0], event);
            } catch (InvocationTargetException exception) {
                throw exception.getCause() instanceof RuntimeException
                        ? (RuntimeException) exception.getCause() : new IllegalStateException(exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }
}
