// Stand-in for Mekanism's TileComponentSecurity, for building and running the mod here.
package mekanism.common.tile.component;

import java.util.UUID;

public class TileComponentSecurity {
    private final UUID ownerUUID;

    public TileComponentSecurity(UUID ownerUUID) { this.ownerUUID = ownerUUID; }

    public UUID getOwnerUUID() { return ownerUUID; }
}
