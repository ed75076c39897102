package org.cymeza.kozemcore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.FMLCommonHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** Starts the console on a new server folder for each test, as the program does, and stops it after. */
public abstract class ConsoleTestBase {
    @TempDir
    protected Path folder;
    protected Console console;

    @BeforeEach
    void startServer() {
        console = new Console(folder.toFile());
        console.run("");
    }

    @AfterEach
    void stopServer() {
        console.run("stop");
    }

    protected static MinecraftServer server() {
        return FMLCommonHandler.instance().getMinecraftServerInstance();
    }

    protected static WorldServer overworld() {
        return server().func_71218_a(0);
    }

    /** Fails unless each part appears in the text after the one before it. */
    protected static void assertInOrder(String text, String... parts) {
        int from = 0;
        for (String part : parts) {
            int at = text.indexOf(part, from);
            assertTrue(at >= 0, () -> "'" + part + "' missing, or out of order, in:\n" + text);
            from = at + part.length();
        }
    }
}
