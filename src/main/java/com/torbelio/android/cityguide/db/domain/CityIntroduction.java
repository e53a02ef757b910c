/*
 * Holds one introduction section; the constructor turns a null name or content into "", so the
 * getters never return null.
 */
package com.torbelio.android.cityguide.db.domain;

import com.torbelio.android.cityguide.R;

/**
 * One section of the city introduction (a row of the category table): its name and text.
 */
public class CityIntroduction extends DBBaseDomain {

	private static final long	serialVersionUID	= 1L;

	private String				name				= "";
	private String				content				= "";

	public CityIntroduction(int id, String name, String content) {
		super();
		setId(id);
		this.name = name != null ? name : "";
		this.content = content != null ? content : "";
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	/** Icon shown left of the section name. */
	public int getIconRid() {
		// The same icon for every section, whatever its id.
		return R.drawable.ic_city_introduction_item;
	}
}
