package org.cymeza.kozemcore.energy;

/** Holds the static room energy provider, which serverStopped drops. */
public final class RoomEnergy {
    private static volatile Object provider;

    private RoomEnergy() {}

    public static void clearProvider() {
        provider = null;
    }
}
