// Stand-in for Minecraft 1.12.2's MinecraftServer, for building and running the mod here.
package net.minecraft.server;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;

import net.minecraft.command.CommandHandler;
import net.minecraft.command.ICommandManager;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.management.PlayerList;
import net.minecraft.server.management.PlayerProfileCache;
import net.minecraft.util.IThreadListener;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.WorldServer;

import org.apache.logging.log4j.LogManager;

/** A dedicated server on a server folder, with the overworld, the nether and the end saved under world/. */
public class MinecraftServer implements ICommandSender, IThreadListener {
    public WorldServer[] field_71305_c;
    private final File folder;
    private final CommandHandler commandManager = new CommandHandler(this);
    private final PlayerList playerList = new PlayerList(this);
    private final PlayerProfileCache profileCache = new PlayerProfileCache();
    /** The player who owns an integrated server; a dedicated server has none. */
    private String serverOwner;
    private boolean running = true;

    public MinecraftServer(File folder) {
        this.folder = folder;
        folder.mkdirs();
        File save = new File(folder, "world");
        field_71305_c = new WorldServer[] {new WorldServer(this, 0, save),
            new WorldServer(this, -1, new File(save, "DIM-1")), new WorldServer(this, 1, new File(save, "DIM1"))};
    }

    public WorldServer func_71218_a(int dimension) {
        for (WorldServer world : field_71305_c) {
            if (world.field_73011_w.getDimension() == dimension) return world;
        }
        return null;
    }

    public File func_71209_f(String name) { return new File(folder, name); }
    public ICommandManager func_71187_D() { return commandManager; }
    public PlayerList func_184103_al() { return playerList; }
    public PlayerProfileCache func_152358_ax() { return profileCache; }
    public boolean func_71264_H() { return serverOwner != null; }
    public String func_71214_G() { return serverOwner; }
    public boolean func_71278_l() { return running; }
    /** Asks for a stop, which the host then runs. */
    public void func_71263_m() { running = false; }

    @Override public String func_70005_c_() { return "Server"; }
    @Override public void func_145747_a(ITextComponent component) { System.out.println(component.func_150260_c()); }
    @Override public boolean func_70003_b(int permissionLevel, String commandName) { return true; }
    @Override public MinecraftServer func_184102_h() { return this; }

    /** Runs the task at once on the main thread; an exception is logged, not thrown. */
    @Override public ListenableFuture<Object> func_152344_a(Runnable task) {
        try {
            task.run();
            return Futures.immediateFuture(null);
        } catch (RuntimeException exception) {
            LogManager.getLogger("minecraft").fatal("Error executing task", exception);
            return Futures.immediateFailedFuture(exception);
        }
    }
}
