/*
 * Pairs an id with a drawable resource id for navigation images and supplies a fixed set of four
 * of them.
 */
package com.torbelio.android.cityguide.db.domain;

import com.torbelio.android.cityguide.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationImage extends DBBaseDomain {

	private int					imageRid;

	public NavigationImage(int id, int imageRid) {
		super();
		setId(id);
		setImageRid(imageRid);
	}

	public int getImageRid() {
		return imageRid;
	}

	public String getImageUri() {
		return "resource://" + imageRid;
	}

	public void setImageRid(int imageRid) {
		this.imageRid = imageRid;
	}

	/**
	 * Builds ids 0 to 3 in order, mapping id 0 to ic_nav_1 up through id 3 to ic_nav_4. A new list
	 * is returned on every call.
	 */
	public static List<NavigationImage> getNavigationImages() {
		List<NavigationImage> navigationImages = new ArrayList<NavigationImage>(4);
		NavigationImage ni = null;
		for (int i = 0; i < 4; i++) {
			if (i == 0) {
				ni = new NavigationImage(i, R.drawable.ic_nav_1);
			} else if (i == 1) {
				ni = new NavigationImage(i, R.drawable.ic_nav_2);
			} else if (i == 2) {
				ni = new NavigationImage(i, R.drawable.ic_nav_3);
			} else if (i == 3) {
				ni = new NavigationImage(i, R.drawable.ic_nav_4);
			}
			navigationImages.add(ni);
		}
		return navigationImages;
	}

}
