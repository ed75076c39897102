// Stand-in for Minecraft 1.12.2's IThreadListener, for building and running the mod here.
package net.minecraft.util;

import com.google.common.util.concurrent.ListenableFuture;

public interface IThreadListener {
    ListenableFuture<Object> func_152344_a(Runnable task);
}
