// Stand-in for Forge's server launcher and the server console, for building and running the mod here:
// it starts the stand-in server on a server folder, loads the mod as FML does and runs typed lines.
package standin;

import codechicken.chunkloader.tile.TileChunkLoader;

import com.feed_the_beast.ftblib.lib.data.Universe;
import com.feed_the_beast.ftblib.lib.math.ChunkDimPos;
import com.feed_the_beast.ftbutilities.data.ClaimedChunk;
import com.feed_the_beast.ftbutilities.data.ClaimedChunks;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import mekanism.common.tile.TileEntityDigitalMiner;

import mezz.jei.ModRegistry;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JEIPlugin;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.command.CommandHandler;
import net.minecraft.command.ICommand;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.server.CommandBroadcast;
import net.minecraft.command.server.CommandListPlayers;
import net.minecraft.command.server.CommandMessage;
import net.minecraft.command.server.CommandSetDefaultSpawnpoint;
import net.minecraft.command.server.CommandStop;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.WorldServer;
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
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.cymeza.kozemcore.chunk.ChunkLeaseKey;
import org.cymeza.kozemcore.chunk.KozemChunkLeaseService;
import org.lwjgl.input.Mouse;

/**
 * Everything printed, log lines included, goes to standard output in order; {@link #run} also
 * gives it back. The mods are loaded once per JVM, as in a game client that starts several servers.
 */
public final class Console {
    private static final PrintStream STDOUT = System.out;
    private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();
    private static boolean echo;
    /** The local client's shift key. */
    public static boolean shiftDown;
    private static final List<Object> MODS = new ArrayList<>();
    private static final ModRegistry JEI = new ModRegistry();
    private static Console current;
    private static int mouseX;
    private static int mouseY;

    static {
        try {
            System.setOut(new PrintStream(new OutputStream() {
                @Override public void write(int value) {
                    PRINTED.write(value);
                    if (echo) STDOUT.write(value);
                }
            }, true, "UTF-8"));
        } catch (UnsupportedEncodingException impossible) {
            throw new IllegalStateException(impossible);
        }
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        System.setProperty("org.apache.logging.log4j.simplelog.logFile", "system.out");
        System.setProperty("org.apache.logging.log4j.simplelog.level", "INFO");
    }

    private static final Logger LOGGER = LogManager.getLogger("minecraft");

    private final File folder;
    private MinecraftServer server;

    /** Loads the mods when none is loaded yet, stops the server another console left running, and starts one on the folder. */
    public Console(File folder) {
        this.folder = folder;
        if (current != null && current.server != null) current.stopServer();
        current = this;
        if (MODS.isEmpty()) loadMods();
        startServer();
    }

    public static void main(String[] args) throws IOException {
        echo = true;
        Console console = new Console(new File(args.length > 0 ? args[0] : "run"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; console.server != null && (line = input.readLine()) != null;) console.run(line);
        // The end of the input stops the server, so nothing typed is lost unsaved.
        if (console.server != null) console.run("stop");
    }

    /** Runs one line and gives back everything printed since the previous call returned. */
    public String run(String line) {
        try {
            if (server == null) System.out.println("The server has stopped");
            else execute(line.replaceAll("^\\s+|[\\r\\n]+$", ""));
            // The game paints frames continuously; here one frame follows each line, so a screen's
            // drawing code runs only then.
            frame();
        } catch (RuntimeException | IOException exception) {
            System.out.println("Cannot run '" + line.trim() + "': " + exception);
        }
        // In the game a stop command ends the server loop, which then shuts the server down; with
        // no loop here, this check after each line does that shutdown.
        if (server != null && !server.func_71278_l()) stopServer();
        String printed = new String(PRINTED.toByteArray(), StandardCharsets.UTF_8);
        PRINTED.reset();
        return printed;
    }

    private void execute(String line) throws IOException {
        String[] words = line.split(" +");
        Minecraft client = Minecraft.func_71410_x();
        // Only the default branch matches the dedicated server console, which hands every line to
        // the command manager; the other first words are commands of this console alone.
        switch (words[0]) {
            case "":
                return;
            case "as":
                server.func_71187_D().func_71556_a(player(words[1]), line.split(" +", 3)[2]);
                return;
            case "complete": {
                ICommandSender sender = "console".equals(words[1]) ? server : player(words[1]);
                System.out.println("completions: " + String.join(" ", server.func_71187_D().func_180524_a(sender, line.split(" +", 3)[2], null)));
                return;
            }
            case "join":
                join(words[1], words.length > 2 && "op".equals(words[2]));
                return;
            case "leave": {
                EntityPlayerMP player = player(words[1]);
                server.func_184103_al().func_181057_v().remove(player);
                player.field_70170_p.func_72900_e(player);
                if (client.field_71439_g != null && client.field_71439_g.func_110124_au().equals(player.func_110124_au())) play(null);
                server.func_184103_al().func_148539_a(new TextComponentString(player.func_70005_c_() + " left the game"));
                return;
            }
            case "client":
                play(player(words[1]));
                return;
            case "info":
                info(player(words[1]));
                return;
            case "tick":
                // The game ticks twenty times a second by itself; here time passes only through
                // tick and wait, and wait sleeps 50 ms per tick to keep that rate, so 'wait 3'
                // runs 60 ticks over about three seconds.
                for (int tick = words.length > 1 ? Integer.parseInt(words[1]) : 1; tick > 0 && server.func_71278_l(); tick--) tick();
                return;
            case "wait":
                for (int tick = Integer.parseInt(words[1]) * 20; tick > 0 && server.func_71278_l(); tick--) {
                    tick();
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException interrupted) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                return;
            case "restart":
                stopServer();
                startServer();
                return;
            case "spawn":
                spawn(world(words[1]), words);
                return;
            case "block": {
                BlockPos pos = new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
                world(words[1]).func_175656_a(pos, Block.func_149684_b(words[5]).func_176203_a(words.length > 6 ? Integer.parseInt(words[6]) : 0));
                System.out.println("Set " + words[5] + " at " + pos + " in dimension " + words[1]);
                return;
            }
            case "unload":
                unload(world(words[1]));
                return;
            case "forceload":
                forceload(words);
                return;
            case "claim": {
                if (ClaimedChunks.instance == null) ClaimedChunks.instance = new ClaimedChunks();
                ClaimedChunk claim = new ClaimedChunk(new ChunkDimPos(Integer.parseInt(words[3]), Integer.parseInt(words[4]),
                        Integer.parseInt(words[2])), Universe.get().getPlayer(words[1]).team);
                claim.setLoaded(words.length > 5 && "loaded".equals(words[5]));
                ClaimedChunks.instance.addChunk(claim);
                System.out.println(words[1] + " claimed chunk " + words[3] + "," + words[4] + " in dimension " + words[2]);
                return;
            }
            case "loader": {
                int radius = words.length > 7 ? Integer.parseInt(words[7]) : 0;
                BlockPos pos = new BlockPos(Integer.parseInt(words[4]), Integer.parseInt(words[5]), Integer.parseInt(words[6]));
                world(words[3]).func_175690_a(pos, "mekanism".equals(words[1])
                        ? new TileEntityDigitalMiner(server.func_152358_ax().func_152655_a(words[2]).getId(), radius)
                        : new TileChunkLoader(words[2], radius));
                System.out.println("Placed a " + words[1] + " loader of " + words[2] + " at " + pos + " in dimension " + words[3]);
                return;
            }
            case "lease":
            case "unlease":
                lease(words);
                return;
            case "hold": {
                EntityPlayerSP player = client.field_71439_g;
                InventoryPlayer inventory = player.field_71071_by;
                inventory.func_70299_a(inventory.field_70461_c,
                        new ItemStack(Item.func_111206_d(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1, 0));
                System.out.println(player.func_70005_c_() + " holds " + player.func_184614_ca());
                return;
            }
            case "click":
                shiftDown = Arrays.asList(words).contains("shift");
                mouse(Arrays.asList(words).contains("right") ? 1 : 0, true, Integer.parseInt(words[1]), Integer.parseInt(words[2]), 0);
                try {
                    screen().func_146274_d();
                } finally {
                    shiftDown = false;
                }
                return;
            case "wheel":
                mouse(-1, false, 0, 0, "up".equals(words[1]) ? 120 : -120);
                screen().func_146274_d();
                return;
            case "drag": {
                int count = words.length > 4 ? Integer.parseInt(words[2]) : 1;
                int x = Integer.parseInt(words[words.length - 2]);
                int y = Integer.parseInt(words[words.length - 1]);
                mouse(0, false, x, y, 0);
                boolean dropped = JEI.drop(screen(), new ItemStack(Item.func_111206_d(words[1]), count, 0), x, y);
                System.out.println(dropped ? "Dropped " + count + "x" + words[1] + " at " + x + "," + y : "No drop target at " + x + "," + y);
                return;
            }
            case "screen":
                if (words.length > 3) mouse(-1, false, Integer.parseInt(words[2]), Integer.parseInt(words[3]), 0);
                screen();
                frame();
                ImageIO.write(client.image, "png", new File(words[1]));
                System.out.println("Wrote " + new File(words[1]).getAbsolutePath());
                return;
            case "close":
                client.func_147108_a(null);
                return;
            default:
                server.func_71187_D().func_71556_a(server, line);
        }
    }

    private EntityPlayerMP player(String name) {
        EntityPlayerMP player = server.func_184103_al().func_152612_a(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private WorldServer world(String dimension) {
        WorldServer world = server.func_71218_a(Integer.parseInt(dimension));
        if (world == null) throw new IllegalArgumentException("dimension " + dimension + " is not loaded");
        return world;
    }

    private static GuiScreen screen() {
        GuiScreen screen = Minecraft.func_71410_x().field_71462_r;
        if (screen == null) throw new IllegalStateException("no screen is open");
        return screen;
    }

    /** Paints a frame of the open screen, as the game does between inputs. */
    private static void frame() {
        GuiScreen screen = Minecraft.func_71410_x().field_71462_r;
        if (screen == null) return;
        Gui.func_73734_a(0, 0, Minecraft.WIDTH, Minecraft.HEIGHT, 0xFF000000);
        screen.func_73863_a(mouseX, mouseY, 0F);
    }

    /** Sets LWJGL's current mouse event as the operating system would; its y counts from the bottom. */
    private static void mouse(int button, boolean pressed, int x, int y, int wheel) {
        if (wheel == 0) {
            mouseX = x;
            mouseY = y;
        }
        try {
            for (Object[] value : new Object[][] {{"eventButton", button}, {"eventState", pressed}, {"event_x", x},
                    {"event_y", Minecraft.HEIGHT - y - 1}, {"event_dwheel", wheel}}) {
                Field field = Mouse.class.getDeclaredField((String) value[0]);
                field.setAccessible(true);
                field.set(null, value[1]);
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /** Finds the @Mod and @JEIPlugin classes beside this one, makes them and runs preInit, as FML and JEI do. */
    private static void loadMods() {
        try {
            Path root = new File(Console.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
            List<String> names;
            try (Stream<Path> files = Files.walk(root)) {
                names = files.map(path -> root.relativize(path).toString()).filter(path -> path.endsWith(".class"))
                        .map(path -> path.substring(0, path.length() - 6).replace(File.separatorChar, '.')).sorted().collect(Collectors.toList());
            }
            List<IModPlugin> plugins = new ArrayList<>();
            for (String name : names) {
                Class<?> type = Class.forName(name, false, Console.class.getClassLoader());
                if (type.isAnnotationPresent(JEIPlugin.class)) plugins.add((IModPlugin) type.getConstructor().newInstance());
                if (!type.isAnnotationPresent(Mod.class)) continue;
                Object mod = type.getConstructor().newInstance();
                for (Field field : type.getDeclaredFields()) {
                    // The annotation's value is ignored, so every such field of the mod's class
                    // gets this mod; Forge can fill an @Mod.Instance field with the instance of
                    // the mod whose id the value names.
                    if (field.isAnnotationPresent(Mod.Instance.class)) field.set(null, mod);
                }
                MODS.add(mod);
                // FML constructs every mod before any preInit and then runs the init and postInit
                // phases; here each mod gets preInit right after its own construction, and no
                // later phase is fired.
                fire(new FMLPreInitializationEvent(type.getAnnotation(Mod.class).modid()));
            }
            for (IModPlugin plugin : plugins) plugin.register(JEI);
            MinecraftForge.EVENT_BUS.register(JEI);
        } catch (Exception exception) {
            throw new IllegalStateException("Cannot load the mods", exception);
        }
    }

    /** Calls each mod's @Mod.EventHandler methods that take this event. */
    private static void fire(Object event) {
        for (Object mod : MODS) {
            for (Method method : mod.getClass().getMethods()) {
                if (method.isAnnotationPresent(Mod.EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(mod, event);
                    } catch (ReflectiveOperationException exception) {
                        throw new IllegalStateException("Mod event " + event.getClass().getSimpleName() + " failed", exception);
                    }
                }
            }
        }
    }

    private void startServer() {
        LOGGER.info("Starting server in {}", folder.getAbsolutePath());
        server = new MinecraftServer(folder);
        // Forge posts FMLServerAboutToStartEvent to the mods at this point; here the mods are not
        // told, and the handler only records the server.
        FMLCommonHandler.instance().handleServerAboutToStart(server);
        // A small set of vanilla commands; the game's server registers many more.
        for (ICommand command : new ICommand[] {new CommandStop(), new CommandListPlayers(), new CommandBroadcast(),
                new CommandSetDefaultSpawnpoint(), new CommandMessage()}) {
            ((CommandHandler) server.func_71187_D()).func_71560_a(command);
        }
        for (WorldServer world : server.field_71305_c) {
            ForgeChunkManager.loadWorld(world);
            MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(world));
        }
        fire(new FMLServerStartingEvent(server));
        fire(new FMLServerStartedEvent());
        LOGGER.info("Done: the server is running");
    }

    /** Stops as the game does: stopping, save, world unloads, stopped; the players are disconnected. */
    private void stopServer() {
        LOGGER.info("Stopping server");
        fire(new FMLServerStoppingEvent());
        // The game saves each player's data and disconnects them; here only the local client stops
        // playing.
        play(null);
        for (WorldServer world : server.field_71305_c) save(world);
        for (WorldServer world : server.field_71305_c) {
            MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(world));
            ForgeChunkManager.unloadWorld(world);
        }
        fire(new FMLServerStoppedEvent());
        FMLCommonHandler.instance().handleServerStopped();
        ClaimedChunks.instance = null;
        server = null;
        LOGGER.info("Server stopped");
    }

    private static void save(WorldServer world) {
        world.func_175693_T().func_75744_a();
        ForgeChunkManager.saveWorld(world);
    }

    private void unload(WorldServer world) {
        save(world);
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(world));
        ForgeChunkManager.unloadWorld(world);
        // The world is dropped at once, even dimension 0 or one with forced chunks, which Forge
        // keeps loaded.
        server.field_71305_c = Arrays.stream(server.field_71305_c).filter(loaded -> loaded != world).toArray(WorldServer[]::new);
        System.out.println("Unloaded dimension " + world.field_73011_w.getDimension());
    }

    private void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (WorldServer world : server.field_71305_c) world.func_72835_b();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    private void join(String name, boolean operator) {
        if (server.func_184103_al().func_152612_a(name) != null) throw new IllegalArgumentException(name + " is already online");
        GameProfile profile = server.func_152358_ax().func_152655_a(name);
        if (operator) server.func_184103_al().func_152605_a(profile);
        WorldServer world = server.func_71218_a(0);
        EntityPlayerMP player = new EntityPlayerMP(server, world, profile);
        BlockPos spawn = world.func_175694_M();
        // New players stand at the middle of the spawn block, without the random spread the game
        // gives them around the spawn point.
        player.func_70107_b(spawn.func_177958_n() + 0.5, spawn.func_177956_o(), spawn.func_177952_p() + 0.5);
        world.func_72838_d(player);
        server.func_184103_al().func_181057_v().add(player);
        if (Minecraft.func_71410_x().field_71439_g == null) play(player);
        // No PlayerLoggedInEvent reaches the mods, unlike FML when a player connects; leave
        // likewise posts no PlayerLoggedOutEvent.
        server.func_184103_al().func_148539_a(new TextComponentString(name + " joined the game"));
    }

    /** The local client plays that player, or nobody. */
    private static void play(EntityPlayerMP player) {
        Minecraft client = Minecraft.func_71410_x();
        client.func_147108_a(null);
        client.field_71439_g = player == null ? null : new EntityPlayerSP(player.func_146103_bH());
        if (player != null) System.out.println("The local client plays " + player.func_70005_c_());
    }

    private void info(EntityPlayerMP player) {
        List<String> stacks = new ArrayList<>();
        for (int slot = 0; slot < player.field_71071_by.func_70302_i_(); slot++) {
            if (!player.field_71071_by.func_70301_a(slot).func_190926_b()) stacks.add(player.field_71071_by.func_70301_a(slot).toString());
        }
        System.out.println(player.func_70005_c_() + ": dimension " + player.field_71093_bK + " at " + player.field_70165_t + " "
                + player.field_70163_u + " " + player.field_70161_v + (server.func_184103_al().func_152596_g(player.func_146103_bH())
                ? ", operator" : "") + ", inventory " + stacks);
    }

    private static void spawn(WorldServer world, String[] words) {
        int count = words.length > 3 ? Integer.parseInt(words[3]) : 1;
        BlockPos spawn = world.func_175694_M();
        for (int index = 0; index < count; index++) {
            Entity entity = new Entity(world, new ResourceLocation(words[2]));
            entity.func_70107_b(words.length > 6 ? Double.parseDouble(words[4]) : spawn.func_177958_n(),
                    words.length > 6 ? Double.parseDouble(words[5]) : spawn.func_177956_o(),
                    words.length > 6 ? Double.parseDouble(words[6]) : spawn.func_177952_p());
            world.func_72838_d(entity);
        }
        System.out.println("Spawned " + count + " " + words[2] + " in dimension " + world.field_73011_w.getDimension());
    }

    /** Another mod's ticket; the console's other mods let their tickets go when a world loads them back. */
    private void forceload(String[] words) {
        if (MODS.stream().noneMatch(mod -> mod.getClass().getAnnotation(Mod.class).modid().equals(words[1]))) {
            ForgeChunkManager.setForcedChunkLoadingCallback(words[1], (tickets, world) -> tickets.forEach(ForgeChunkManager::releaseTicket));
        }
        WorldServer world = world(words[2]);
        ForgeChunkManager.Ticket ticket = words.length > 5
                ? ForgeChunkManager.requestPlayerTicket(words[1], words[5], world, ForgeChunkManager.Type.NORMAL)
                : ForgeChunkManager.requestTicket(words[1], world, ForgeChunkManager.Type.NORMAL);
        if (ticket == null) {
            System.out.println(words[1] + " got no ticket");
            return;
        }
        ChunkPos chunk = new ChunkPos(Integer.parseInt(words[3]), Integer.parseInt(words[4]));
        ForgeChunkManager.forceChunk(ticket, chunk);
        System.out.println(words[1] + " forced chunk " + chunk + " in dimension " + words[2]);
    }

    /** A machine of another mod calling the lease service. */
    private void lease(String[] words) {
        ChunkLeaseKey key = new ChunkLeaseKey(words[1], words[2], words[3],
                words.length > 7 ? server.func_152358_ax().func_152655_a(words[7]).getId() : null);
        WorldServer world = world(words[4]);
        ChunkPos chunk = new ChunkPos(Integer.parseInt(words[5]), Integer.parseInt(words[6]));
        if ("unlease".equals(words[0])) {
            KozemChunkLeaseService.INSTANCE.release(world, chunk, key);
            System.out.println("Released " + key + " on chunk " + chunk);
        } else {
            boolean acquired = KozemChunkLeaseService.INSTANCE.acquire(world, chunk, key);
            System.out.println((acquired ? "Leased " : "Refused ") + key + " on chunk " + chunk);
        }
    }
}
