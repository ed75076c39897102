// Stand-in for Minecraft 1.12.2's TextComponentString, for building and running the mod here.
package net.minecraft.util.text;

public class TextComponentString implements ITextComponent {
    private final String text;

    public TextComponentString(String text) { this.text = text; }

    @Override public String func_150260_c() { return text; }
}
