// Stand-in for Minecraft 1.12.2's GlStateManager, for building and running the mod here.
package net.minecraft.client.renderer;

public class GlStateManager {
    /** Lighting is OpenGL state; the Java2D screen image has none. */
    public static void func_179140_f() {
    }
}
