// Stand-in for Minecraft 1.12.2's TextFormatting, for building and running the mod here.
package net.minecraft.util.text;

public enum TextFormatting {
    GRAY('7');

    private final char code;

    TextFormatting(char code) { this.code = code; }

    @Override public String toString() { return "\u00a7" + code; }
}
