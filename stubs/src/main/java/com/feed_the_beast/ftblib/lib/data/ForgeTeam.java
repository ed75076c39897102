// Stand-in for FTBLib's ForgeTeam, for building and running the mod here.
package com.feed_the_beast.ftblib.lib.data;

public class ForgeTeam {
    public ForgePlayer owner;
    private final String id;

    public ForgeTeam(String id) { this.id = id; }

    public String getId() { return id; }
}
