/*
 * Describes a point of interest as a located, named record. It adds a category, a tag text, a
 * grade, visit and comment counts, four picture URIs and the current user's been and want-to-go
 * flags. String setters turn null into an empty string, which lets isTagTextEmpty call length
 * without a null check. Map icons come from PoiCategory, looked up by the stored category's id.
 */
package com.torbelio.android.cityguide.db.domain;

public class Poi extends PoiLocation {

	private PoiCategory						poiCategory;
	/** poi推荐文字 */
	private String							tagText				= "";
	/** 推荐星级 */
	private int								remarkGrade;
	/** 去过的人数 */
	private int								beenCount;
	/** 点评数 */
	private int								commentCount;
	/** poi图片链接 */
	private String							pic320_180			= "";
	private String							pic800_450			= "";
	private String							pic640_360			= "";
	private String							pic1080_608			= "";

	/** 是否去过 */
	private boolean							userBeen;
	/** 是否想去 */
	private boolean							userWantgo;

	public void setCategory(PoiCategory poiCategory) {
		this.poiCategory = poiCategory;
	}

	public PoiCategory getCategory() {
		return poiCategory;
	}

	public void setTagText(String tagText) {
		this.tagText = tagText != null ? tagText : "";
	}

	public String getTagText() {
		return tagText;
	}

	public boolean isTagTextEmpty() {
		return tagText.length() == 0;
	}

	public int getRemarkGrade() {
		return remarkGrade;
	}

	public void setRemarkGrade(int remarkGrade) {
		this.remarkGrade = remarkGrade;
	}

	public int getBeenCount() {
		return beenCount;
	}

	/**
	 * Negative counts are clamped, so -3 is stored as 0. commentCount has no such clamp.
	 */
	public void setBeenCount(int beenCount) {
		this.beenCount = beenCount >= 0 ? beenCount : 0;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setUserBeen(boolean userBeen) {
		this.userBeen = userBeen;
	}

	public boolean isUserBeen() {
		return userBeen;
	}

	public void setUserWantgo(boolean userWantgo) {
		this.userWantgo = userWantgo;
	}

	public boolean isUserWantgo() {
		return userWantgo;
	}
	
	public String getPic320_180() {
		return pic320_180;
	}

	public void setPic320_180(String pic320_180) {
		this.pic320_180 = pic320_180 != null ? pic320_180 : "";
	}
	
	public String getPic800_450() {
		return pic800_450;
	}

	public void setPic800_450(String pic800_450) {
		this.pic800_450 = pic800_450 != null ? pic800_450 : "";
	}
	
	public String getPic640_360() {
		return pic640_360;
	}

	public void setPic640_360(String pic640_360) {
		this.pic640_360 = pic640_360 != null ? pic640_360 : "";
	}

	public String getPic1080_608() {
		return pic1080_608;
	}

	public void setPic1080_608(String pic1080_608) {
		this.pic1080_608 = pic1080_608 != null ? pic1080_608 : "";
	}

	/** 地图图标资源id */
	public int getIconResId() {
		// Requires a category to be set, because getCategory() is dereferenced here. A category id
		// that PoiCategory does not list falls back to the view spot icon.
		return PoiCategory.getCategoryDrawableRid(getCategory().getId());
	}

	/** 地图选中状态图标资源id */
	public int getCheckedIconResId() {
		// Uses the int overload of getCategoryCheckedDrawable, so it returns a resource id rather
		// than a loaded Drawable. It needs a category set, just like getIconResId.
		return PoiCategory.getCategoryCheckedDrawable(getCategory().getId());
	}

}
