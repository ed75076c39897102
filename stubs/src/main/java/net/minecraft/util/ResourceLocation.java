// Stand-in for Minecraft 1.12.2's ResourceLocation, for building and running the mod here.
package net.minecraft.util;

import java.util.Locale;

public class ResourceLocation {
    private final String namespace;
    private final String path;

    /** "stone" names minecraft:stone; both parts are kept in lower case. */
    public ResourceLocation(String name) {
        int colon = name.indexOf(':');
        this.namespace = (colon < 0 ? "minecraft" : name.substring(0, colon)).toLowerCase(Locale.ROOT);
        this.path = name.substring(colon + 1).toLowerCase(Locale.ROOT);
    }

    public String func_110623_a() { return path; }

    @Override public boolean equals(Object other) {
        return other instanceof ResourceLocation && namespace.equals(((ResourceLocation) other).namespace)
                && path.equals(((ResourceLocation) other).path);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public String toString() { return namespace + ':' + path; }
}
