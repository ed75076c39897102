// Stand-in for Minecraft 1.12.2's PlayerProfileCache, for building and running the mod here.
package net.minecraft.server.management;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/** Profiles of an offline-mode server: a name's UUID is derived from the name. */
public class PlayerProfileCache {
    private final Map<UUID, GameProfile> byId = new HashMap<>();
    private final Map<String, GameProfile> byName = new HashMap<>();

    public GameProfile func_152655_a(String name) {
        GameProfile profile = byName.get(name.toLowerCase(Locale.ROOT));
        if (profile == null) {
            profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
            byId.put(profile.getId(), profile);
            byName.put(name.toLowerCase(Locale.ROOT), profile);
        }
        return profile;
    }

    public GameProfile func_152652_a(UUID id) { return byId.get(id); }
}
