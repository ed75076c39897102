// Stand-in for FTBLib's ChunkDimPos, for building and running the mod here.
package com.feed_the_beast.ftblib.lib.math;

public class ChunkDimPos {
    public final int posX;
    public final int posZ;
    public final int dim;

    public ChunkDimPos(int x, int z, int dim) {
        this.posX = x;
        this.posZ = z;
        this.dim = dim;
    }
}
