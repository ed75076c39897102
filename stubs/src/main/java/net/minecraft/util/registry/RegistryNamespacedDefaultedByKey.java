// Stand-in for Minecraft 1.12.2's RegistryNamespacedDefaultedByKey, for building and running the mod here.
package net.minecraft.util.registry;

import java.util.HashMap;
import java.util.Map;

public class RegistryNamespacedDefaultedByKey<K, V> {
    private final Map<K, V> values = new HashMap<>();
    private final K defaultKey;

    public RegistryNamespacedDefaultedByKey(K defaultKey) { this.defaultKey = defaultKey; }

    public void func_82595_a(K key, V value) { values.put(key, value); }

    public boolean func_148741_d(K key) { return values.containsKey(key); }

    /** The value under key, or the default key's value for an unknown key. */
    public V func_82594_a(K key) {
        V value = values.get(key);
        return value == null ? values.get(defaultKey) : value;
    }
}
