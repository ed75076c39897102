// Stand-in for Minecraft 1.12.2's Minecraft (the client), for building and running the mod here.
package net.minecraft.client;

import com.google.common.util.concurrent.ListenableFuture;

import java.awt.image.BufferedImage;

import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.RenderItem;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IThreadListener;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;

/** The one local client: the player it plays, the open screen and the 427 x 240 image that drawing paints. */
public class Minecraft implements IThreadListener {
    private static final Minecraft INSTANCE = new Minecraft();
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    public EntityPlayerSP field_71439_g;
    public GuiScreen field_71462_r;
    public final FontRenderer field_71466_p = new FontRenderer();
    private final RenderItem renderItem = new RenderItem();
    public final BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);

    public static Minecraft func_71410_x() { return INSTANCE; }

    public RenderItem func_175599_af() { return renderItem; }

    /** Opens the screen at 427 x 240 and tells the screen listeners; null closes the open one. */
    public void func_147108_a(GuiScreen screen) {
        field_71462_r = screen;
        if (screen == null) return;
        screen.func_146280_a(this, WIDTH, HEIGHT);
        MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.InitGuiEvent.Post(screen));
    }

    /** The client and the server share the host's one thread, so its tasks run the same way. */
    @Override public ListenableFuture<Object> func_152344_a(Runnable task) {
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        return server.func_152344_a(task);
    }
}
