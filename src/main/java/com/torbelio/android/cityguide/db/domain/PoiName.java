/*
 * Holds a POI's Chinese, English and local names, each stored non-null, and picks display names
 * from them in a fallback order.
 */
package com.torbelio.android.cityguide.db.domain;

import android.text.TextUtils;

public class PoiName extends DBBaseDomain {

	/** 中文名 */
	private String				nameCn				= "";
	/** 英文名 */
	private String				nameEn				= "";
	/** 当地语言名 */
	private String				nameLocal			= "";

	public PoiName() {
		super();
	}

	public PoiName(int id, String nameCn, String nameEn, String nameLocal) {
		super();
		setId(id);
		setNameCn(nameCn);
		setNameEn(nameEn);
		setNameLocal(nameLocal);
	}

	/**
	 * 中文名
	 */
	public String getNameCn() {
		return nameCn;
	}

	public void setNameCn(String nameCn) {
		this.nameCn = nameCn != null ? nameCn : "";
	}

	public String getNameEn() {
		return nameEn;
	}

	public void setNameEn(String nameEn) {
		this.nameEn = nameEn != null ? nameEn : "";
	}

	public void setNameLocal(String nameLocal) {
		this.nameLocal = nameLocal != null ? nameLocal : "";
	}

	public String getNameLocal() {
		return nameLocal;
	}

	/** 获取POI名称，中文优先，其次英文，再其次是当地语 */
	public String getFiltedName() {
		if (!TextUtils.isEmpty(nameCn)) {
			return nameCn;
		} else if (!TextUtils.isEmpty(nameEn)) {
			return nameEn;
		} else if (!TextUtils.isEmpty(nameLocal)) {
			return nameLocal;
		} else {
			return "";
		}
	}

	/** 获取POI名称，英文优先，再是当地语 */
	public String getForeignName() {
		if (!TextUtils.isEmpty(nameEn)) {
			return nameEn;
		} else if (!TextUtils.isEmpty(nameLocal)) {
			return nameLocal;
		} else {
			return "";
		}
	}

	/**
	 * True whenever nameCn is empty, because both names then fall back to the same English or
	 * local value, or both become empty strings. For example, an empty nameCn with nameEn Louvre
	 * gives true.
	 */
	public boolean isChineseForeignNameSame() {
		return getFiltedName().equals(getForeignName());
	}

	/**
	 * True only when both the English and the local names are empty.
	 */
	public boolean isForeignNameEmpty() {
		return getForeignName().length() == 0;
	}
}
