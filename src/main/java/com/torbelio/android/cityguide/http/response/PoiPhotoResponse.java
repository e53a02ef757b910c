/*
 * Parses a page of a place's photos into a total number and a list of PoiPhoto entries, each with
 * an id, URL, and the author's uid, name and avatar. The list is built locally and assigned at the
 * end whatever the status. After any parse that does not throw, photos is therefore a list, and it
 * is empty on failure.
 */
package com.torbelio.android.cityguide.http.response;

import com.torbelio.android.cityguide.http.domain.PoiPhoto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * poi照片
 */
public class PoiPhotoResponse extends QyerResponse {

	/**
	 * Taken from total_number, so it can differ from photos.size().
	 */
	private int				totalNumber;
	private List<PoiPhoto>	photos;

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);

		// Created before the success check, so a failed reply leaves an empty list rather than
		// null or stale photos.
		List<PoiPhoto> pps = new ArrayList<PoiPhoto>();
		if (isSuccess()) {
			JSONObject dataObj = jsonObj.getJSONObject(RESP_DATA);
			// Set before the array is read, so if photo_list is missing the new total is kept
			// while photos stays unchanged, because the throw skips the final assignment.
			this.setTotalNumber(dataObj.getInt(RESP_TOTAL_NUMBER));
			JSONArray photoArray = dataObj.getJSONArray(RESP_PHOTO_LIST);

			PoiPhoto pp = null;
			JSONObject photoObj = null;
			for (int i = 0; i < photoArray.length(); i++) {
				photoObj = photoArray.getJSONObject(i);
				pp = new PoiPhoto();
				{
					pp.setId(photoObj.getInt(RESP_ID));
					pp.setPicUrl(photoObj.getString(RESP_URL));
					pp.setAuthorUid(photoObj.getInt(RESP_AUTHOR_UID));
					pp.setAuthorName(photoObj.getString(RESP_AUTHOR_NAME));
					pp.setAuthorIcon(photoObj.getString(RESP_AUTHOR_ICON));
				}
				pps.add(pp);
			}
			this.setPhotos(pps);
		}
		// On success this repeats setPhotos; on failure it is the only assignment and gives an
		// empty list.
		this.photos = pps;
	}

	/**
	 * @return the totalNumber
	 */
	public int getTotalNumber() {
		return totalNumber;
	}

	/**
	 * @param totalNumber
	 *            the totalNumber to set
	 */
	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}

	/**
	 * @return the photos
	 */
	public List<PoiPhoto> getPhotos() {
		return photos;
	}

	/**
	 * @param photos
	 *            the photos to set
	 */
	public void setPhotos(List<PoiPhoto> photos) {
		this.photos = photos;
	}

}
