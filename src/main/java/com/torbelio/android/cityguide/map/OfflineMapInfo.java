/*
 * Reads the tile metadata JSON stored as map/tiles.json inside an offline map zip and exposes its
 * zoom range, bounding box and centre. getInstance reads the entry as text and passes it to
 * parseJson, which fills the fields through private setters. Keys that are absent keep their
 * defaults. success is true only when the text parsed as a JSON object.
 */
package com.torbelio.android.cityguide.map;

import android.text.TextUtils;

import com.torbelio.lib.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineMapInfo {
	/**
	 * -1 means no minzoom key was read; every other field defaults to 0.
	 */
	private int minZoom = -1;
	private int maxZoom;

	private double centerLat;
	private double centerLng;
	private int centerZoom;

	private double LatNorth;
	private double LonEast;
	private double LatSouth;
	private double LonWest;

	private boolean success;

	/**
	 * Instances come only from getInstance.
	 */
	private OfflineMapInfo() {

	}

	public int getMinZoom() {
		return minZoom;
	}

	private void setMinZoom(int minZoom) {
		this.minZoom = minZoom;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	private void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
	}

	public double getCenterLat() {
		return centerLat;
	}

	private void setCenterLat(double centerLat) {
		this.centerLat = centerLat;
	}

	public double getCenterLng() {
		return centerLng;
	}

	private void setCenterLng(double centerLng) {
		this.centerLng = centerLng;
	}

	public int getCenterZoom() {
		return centerZoom;
	}

	private void setCenterZoom(int centerZoom) {
		this.centerZoom = centerZoom;
	}

	public double getLatNorth() {
		return LatNorth;
	}

	private void setLatNorth(double latNorth) {
		LatNorth = latNorth;
	}

	public double getLonEast() {
		return LonEast;
	}

	private void setLonEast(double lonEast) {
		LonEast = lonEast;
	}

	public double getLatSouth() {
		return LatSouth;
	}

	private void setLatSouth(double latSouth) {
		LatSouth = latSouth;
	}

	public double getLonWest() {
		return LonWest;
	}

	private void setLonWest(double lonWest) {
		LonWest = lonWest;
	}

	public boolean isSuccess() {
		return success;
	}

	public static OfflineMapInfo getInstance(String mapZipPath) {
		OfflineMapInfo info = new OfflineMapInfo();
		// If reading fails, the text is empty, parseJson returns at once and success stays false.
		parseJson(getMapConfigText(mapZipPath), info);
		return info;
	}

	public static String getMapConfigText(String mapZipPath) {
		String jsonText = "";
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		ZipFile zf = null;
		try {
			// A missing entry makes getInputStream fail; the exception is caught and an empty
			// string is returned.
			zf = new ZipFile(mapZipPath);
			is = zf.getInputStream(zf.getEntry("map/tiles.json"));
			baos = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read returns -1.
			while (-1 != (len = is.read(bytes))) {
				baos.write(bytes, 0, len);
			}
			// Decoded with the platform default charset.
			jsonText = baos.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtil.closeInStream(is);
			IOUtil.closeOutStream(baos);
			try {
				if (zf != null) {
					zf.close();
				}
			} catch (Exception e) {
			}
		}
		return jsonText;
	}

	public static void parseJson(String jsonText, OfflineMapInfo info) {
		if (TextUtils.isEmpty(jsonText)) {
			return;
		}
		try {
			// Text before the first brace is dropped. Text with no brace makes substring throw,
			// and success stays false.
			JSONObject jsonObj = new JSONObject(jsonText.substring(jsonText.indexOf("{")));
			if (jsonObj.has("minzoom")) {
				info.setMinZoom(jsonObj.getInt("minzoom"));
			}
			if (jsonObj.has("maxzoom")) {
				info.setMaxZoom(jsonObj.getInt("maxzoom"));
			}
			JSONArray jsonArry;
			if (jsonObj.has("bounds")) {
				jsonArry = jsonObj.getJSONArray("bounds");
				// Bounds are ordered west, south, east, north: [10.0, 45.0, 11.0, 46.0] gives west
				// 10, south 45, east 11, north 46.
				info.setLonWest(jsonArry.getDouble(0));
				info.setLatSouth(jsonArry.getDouble(1));
				info.setLonEast(jsonArry.getDouble(2));
				info.setLatNorth(jsonArry.getDouble(3));
			}
			if (jsonObj.has("center")) {
				jsonArry = jsonObj.getJSONArray("center");
				// Centre is ordered longitude, latitude, zoom.
				info.setCenterLng(jsonArry.getDouble(0));
				info.setCenterLat(jsonArry.getDouble(1));
				info.setCenterZoom(jsonArry.getInt(2));
			}
			// Reached even when none of the keys are present, as long as the text parsed.
			info.success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		// Zoom values are left out.
		return "center lat = " + getCenterLat() + ", lng= " + getCenterLng() + "lon west=" + getLonWest() + ", lat south=" + getLatSouth()
				+ ", loneast=" + getLonEast() + ", lat north=" + getLatNorth();
	}
}
