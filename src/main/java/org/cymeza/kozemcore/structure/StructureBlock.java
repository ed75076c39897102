/*
 * An immutable value for one expected block, holding its relative position, block id, metadata,
 * optional facing and role. Equality covers all five fields, which is what KozemStructureSpec
 * equality and registry conflict checks rest on.
 */
package org.cymeza.kozemcore.structure;

import java.util.Objects;

import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;

/** One relative structure block in block-and-metadata terms. */
public final class StructureBlock {
    public final BlockPos relativePosition;
    public final ResourceLocation block;
    /**
     * A negative value makes KozemStructureValidator accept any metadata for this block.
     */
    public final int metadata;
    /**
     * May be null. It is compared with Objects.equals, so two null facings are equal.
     */
    public final EnumFacing facing;
    public final String role;

    public StructureBlock(final BlockPos position,
                          final ResourceLocation block,
                          final int metadata,
                          final EnumFacing facing,
                          final String role) {
        // Facing and role may be null, but position and block may not.
        if (position == null || block == null) throw new IllegalArgumentException("position and block are required");
        this.relativePosition = position.func_185334_h();
        this.block = block;
        this.metadata = metadata;
        this.facing = facing;
        // A null role is stored as "structure", so a block built with null equals one built with
        // "structure".
        this.role = role == null ? "structure" : role;
    }

    @Override public boolean equals(final Object other) {
        if (!(other instanceof StructureBlock)) return false;
        final StructureBlock value = (StructureBlock) other;
        return this.metadata == value.metadata && this.relativePosition.equals(value.relativePosition)
                && this.block.equals(value.block) && Objects.equals(this.facing, value.facing)
                && Objects.equals(this.role, value.role);
    }

    @Override public int hashCode() {
        return Objects.hash(this.relativePosition, this.block, this.metadata, this.facing, this.role);
    }
}
