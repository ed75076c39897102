/*
 * Mod entry point that wires the chunk-lease, scheduling, restart, mob-farm and networking pieces
 * into the Forge lifecycle. preInit registers every network message on one channel and subscribes
 * the shared singletons to the event bus. Later hooks run in server order: commands are registered
 * while starting, the command surface is installed once started, the lease service begins shutdown
 * while stopping, and the singletons drop their runtime state once stopped. Each world unload is
 * logged and then purged from the spatial-query and mob-farm caches.
 */
package org.cymeza.kozemcore;

import net.minecraft.world.World;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.ForgeChunkManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartedEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.event.FMLServerStoppedEvent;
import net.minecraftforge.fml.common.event.FMLServerStoppingEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.relauncher.Side;

import org.apache.logging.log4j.Logger;
import org.cymeza.kozemcore.chunk.KozemChunkCommand;
import org.cymeza.kozemcore.chunk.KozemChunkLeaseService;
import org.cymeza.kozemcore.chunk.net.MessageChunkSnapshot;
import org.cymeza.kozemcore.chunk.net.MessageRequestChunkSnapshot;
import org.cymeza.kozemcore.energy.RoomEnergy;
import org.cymeza.kozemcore.farm.KozemVirtualMobFarm;
import org.cymeza.kozemcore.server.CommandSurfaceManager;
import org.cymeza.kozemcore.server.KozemCommand;
import org.cymeza.kozemcore.server.RestartWhenEmptyCommand;
import org.cymeza.kozemcore.server.RestartWhenEmptyController;
import org.cymeza.kozemcore.server.net.MessageGiveItems;
import org.cymeza.kozemcore.server.net.MessageOpenChunkMap;
import org.cymeza.kozemcore.server.net.MessageOpenGiveGui;
import org.cymeza.kozemcore.server.net.MessageRunGuide;
import org.cymeza.kozemcore.spatial.KozemSpatialQueries;
import org.cymeza.kozemcore.work.KozemWorldWorkScheduler;

@Mod(modid = KozemCore.MODID, name = "Kozem Core", version = "1.0.0", acceptedMinecraftVersions = "[1.12.2]", acceptableRemoteVersions = "*", dependencies = "after:ftbutilities")
public final class KozemCore {
    public static final String MODID = "kozemcore";
    @Mod.Instance(MODID)
    public static KozemCore instance;
    public static Logger logger;

    /**
     * Every message type shares this one channel; client and server must register the same
     * discriminator for each type or packets decode as the wrong message.
     */
    public static final SimpleNetworkWrapper NETWORK = NetworkRegistry.INSTANCE.newSimpleChannel("kozemchunks");

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        logger = event.getModLog();
        // Discriminators 0 to 5 identify each message on the wire, and the Side argument names the
        // side that receives and handles it: requests and item gifts go to the server, snapshots
        // and GUI or guide triggers go to the client.
        NETWORK.registerMessage(MessageRequestChunkSnapshot.Handler.class,
                MessageRequestChunkSnapshot.class, 0, Side.SERVER);
        NETWORK.registerMessage(MessageChunkSnapshot.Handler.class,
                MessageChunkSnapshot.class, 1, Side.CLIENT);
        NETWORK.registerMessage(MessageOpenGiveGui.Handler.class,
                MessageOpenGiveGui.class, 2, Side.CLIENT);
        NETWORK.registerMessage(MessageGiveItems.Handler.class,
                MessageGiveItems.class, 3, Side.SERVER);
        NETWORK.registerMessage(MessageOpenChunkMap.Handler.class,
                MessageOpenChunkMap.class, 4, Side.CLIENT);
        NETWORK.registerMessage(MessageRunGuide.Handler.class,
                MessageRunGuide.class, 5, Side.CLIENT);
        // Forge only hands out forced-loading tickets to a mod that has a loading callback, so
        // this must be set before the lease service asks for any ticket.
        ForgeChunkManager.setForcedChunkLoadingCallback(instance, KozemChunkLeaseService.INSTANCE);
        MinecraftForge.EVENT_BUS.register(KozemChunkLeaseService.INSTANCE);
        MinecraftForge.EVENT_BUS.register(KozemWorldWorkScheduler.INSTANCE);
        MinecraftForge.EVENT_BUS.register(RestartWhenEmptyController.INSTANCE);
        MinecraftForge.EVENT_BUS.register(KozemVirtualMobFarm.INSTANCE);
        // Subscribes this instance so worldUnload below receives WorldEvent.Unload.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @Mod.EventHandler
    public void serverStopped(FMLServerStoppedEvent event) {
        // The singletons outlive a single server in the same JVM, so their state is reset here to
        // keep a following server start from seeing leftover data.
        RoomEnergy.clearProvider();
        KozemWorldWorkScheduler.INSTANCE.clear();
        KozemChunkLeaseService.INSTANCE.clearRuntimeState();
        RestartWhenEmptyController.INSTANCE.clear();
        KozemVirtualMobFarm.INSTANCE.clear();
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        event.registerServerCommand(new KozemCommand());
        event.registerServerCommand(new KozemChunkCommand());
        event.registerServerCommand(new RestartWhenEmptyCommand());
    }

    @Mod.EventHandler
    public void serverStarted(FMLServerStartedEvent event) {
        CommandSurfaceManager.install(FMLCommonHandler.instance().getMinecraftServerInstance());
    }

    @Mod.EventHandler
    public void serverStopping(FMLServerStoppingEvent event) {
        // Runs at stopping, while worlds are still loaded, ahead of clearRuntimeState in
        // serverStopped.
        KozemChunkLeaseService.INSTANCE.beginShutdown();
    }

    @SubscribeEvent
    public void worldUnload(WorldEvent.Unload event) {
        World world = event.getWorld();
        // Logging is skipped when preInit has not set the logger yet or the event has no world,
        // but the cache cleanup below still runs.
        if (logger != null && world != null) {
            // Integer.MIN_VALUE marks a world with no provider; it is also what gets passed to
            // DimensionManager.getWorld for the active-instance check.
            int dimension = world.field_73011_w == null ? Integer.MIN_VALUE : world.field_73011_w.getDimension();
            String provider = world.field_73011_w == null ? "none" : world.field_73011_w.getClass().getName();
            String name = world.func_72912_H() == null ? "unknown" : world.func_72912_H().func_76065_j();
            // activeDimensionInstance shows whether the world being unloaded is still the instance
            // DimensionManager holds for its dimension, which tells a stale duplicate world apart
            // from the live one.
            logger.info(
                    "Kozem world unload: identity={} dimension={} provider={} name={} remote={} activeDimensionInstance={}",
                    Integer.toHexString(System.identityHashCode(world)), dimension, provider, name,
                    world.field_72995_K, DimensionManager.getWorld(dimension) == world);
        }
        // Drops per-world cached data so nothing keeps serving or referencing the unloaded world.
        KozemSpatialQueries.clear(world);
        KozemVirtualMobFarm.INSTANCE.invalidate(world);
    }
}
