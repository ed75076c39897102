// Stand-in for Mekanism's ISecurityTile, for building and running the mod here.
package mekanism.common.security;

import mekanism.common.tile.component.TileComponentSecurity;

public interface ISecurityTile {
    TileComponentSecurity getSecurity();
}
