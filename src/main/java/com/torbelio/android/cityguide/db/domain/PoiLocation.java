/*
 * Adds coordinates, a distance and an LBS-usable flag to a POI name, and keeps a display text for
 * the distance in sync. Both setDistance and setLocationUseful recompute that text, so they may be
 * called in either order.
 */
package com.torbelio.android.cityguide.db.domain;

public class PoiLocation extends PoiName {

	/** 纬度 */
	private double				lat;
	/** 经度 */
	private double				lng;
	private Float				distance;
	private String				distanceText		= "";
	private int					locationUseful;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setDistance(Float distance) {
		this.distance = distance;
		updateDistanceText();
	}

	public Float getDistance() {
		return distance;
	}

	/**
	 * Text is kept only when locationUseful is 1 and a distance is set, and the distance is read
	 * as meters. For example, 850.7 gives 850m, 2500 gives 2.5km through the default-locale
	 * format, 15400 gives 15km, and 150000 gives 99km+.
	 */
	private void updateDistanceText() {
		if (isLocationUseful() && this.distance != null) {
			if (this.distance < 1000) {
				int distanceInt = (int) distance.floatValue();
				distanceText = distanceInt + "m";
			} else if (this.distance >= 10000) {
				int distanceInt = (int) (distance.floatValue() / 1000);
				if (distanceInt > 99) {
					distanceText = "99km+";
				} else {
					distanceText = distanceInt + "km";
				}
			} else if (this.distance >= 1000) {
				distanceText = String.format("%.1fkm", distance.floatValue() / 1000);
			}
		} else {
			distanceText = "";
		}

	}

	public String getDistanceText() {
		return distanceText;
	}

	public void clearDistance() {
		setDistance(null);
	}

	public boolean isDistanceNone() {
		return distance == null || distance > 99f;
	}

	/** 设置LBS可用状态 */
	public void setLocationUseful(int locationUseful) {
		this.locationUseful = locationUseful;
		updateDistanceText();
	}

	/** 获取LBS可用状态 */
	public int getLocationUseful() {
		return locationUseful;
	}

	/** 判断LBS是否可用 */
	public boolean isLocationUseful() {
		return locationUseful == 1;
	}

}
