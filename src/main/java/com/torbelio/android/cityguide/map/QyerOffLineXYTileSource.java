/*
 * Tile source whose tile URLs add the tile's x, y and zoom as query parameters to the base URL.
 */
package com.torbelio.android.cityguide.map;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public class QyerOffLineXYTileSource extends OnlineTileSourceBase {

	public QyerOffLineXYTileSource(String layerName, ResourceProxy.string layerResourceId, int layerZoomMinLevel, int layerZoomMaxLevel,
			int layerTileSizePixels, String layerImageFilenameEnding, String... aBaseUrl) {
		super(layerName, layerResourceId, layerZoomMinLevel, layerZoomMaxLevel, layerTileSizePixels,
				layerImageFilenameEnding, aBaseUrl);
	}

	@Override
	public String getTileURLString(MapTile mapTile) {
		// For tile x=5, y=7 at zoom 12, this gives the base URL followed by &x=5&y=7&z=12.
		return getBaseUrl() + "&x=" + mapTile.getX() + "&y=" + mapTile.getY() + "&z=" + mapTile.getZoomLevel();
	}

}
