// Stand-in for FTBLib's ForgePlayer, for building and running the mod here.
package com.feed_the_beast.ftblib.lib.data;

import com.mojang.authlib.GameProfile;

public class ForgePlayer {
    public ForgeTeam team;
    private final GameProfile profile;

    public ForgePlayer(GameProfile profile) { this.profile = profile; }

    public GameProfile getProfile() { return profile; }
}
