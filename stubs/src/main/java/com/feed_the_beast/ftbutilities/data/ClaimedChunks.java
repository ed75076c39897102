// Stand-in for FTB Utilities' ClaimedChunks, for building and running the mod here.
package com.feed_the_beast.ftbutilities.data;

import com.feed_the_beast.ftblib.lib.data.ForgeTeam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.OptionalInt;

/** The claims of every team; instance is set once claims are in use. */
public class ClaimedChunks {
    public static ClaimedChunks instance;
    private final List<ClaimedChunk> chunks = new ArrayList<>();

    public static boolean isActive() { return instance != null; }

    public void addChunk(ClaimedChunk chunk) { chunks.add(chunk); }

    public Collection<ClaimedChunk> getAllChunks() { return new ArrayList<>(chunks); }

    /** The team's claims, in the given dimension when one is given. */
    public Collection<ClaimedChunk> getTeamChunks(ForgeTeam team, OptionalInt dimension, boolean includePending) {
        List<ClaimedChunk> result = new ArrayList<>();
        for (ClaimedChunk chunk : chunks) {
            if (chunk.getTeam() == team && (!dimension.isPresent() || dimension.getAsInt() == chunk.getPos().dim)) result.add(chunk);
        }
        return result;
    }
}
