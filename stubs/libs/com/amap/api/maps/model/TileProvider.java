// Stand-in for the AMap SDK: TileProvider, the source of a tile overlay's contents.
package com.amap.api.maps.model;

public interface TileProvider {
}
