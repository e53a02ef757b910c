/*
 * Represents a POI category by id and name, and maps category ids to string and drawable
 * resources. Each mapper compares the id with the CATEGORY_ constants and sends CATEGORY_ALL, or
 * any id it does not list, to the view spot resource. The drawable mappers come in pairs: one
 * returns a resource id and the other loads the Drawable through a Context. A change to one
 * mapping must be repeated in its pair, or the two will show different icons for the same
 * category.
 */
package com.torbelio.android.cityguide.db.domain;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torbelio.android.cityguide.R;

public class PoiCategory extends DBBaseDomain {

	/**
	 * CATEGORY_ALL has no case in any mapper, so it resolves the same way as an unknown id.
	 */
	public static final int		CATEGORY_ALL			= 0;
	public static final int		CATEGORY_VIEWSPOT	= 32;
	public static final int		CATEGORY_TRAFFIC	= 77;
	public static final int		CATEGORY_EATERY		= 78;
	public static final int		CATEGORY_SHOPPING	= 147;
	public static final int		CATEGORY_EXPERIENCE	= 148;

	private String				name				= "";

	public PoiCategory() {
		super();
	}

	/**
	 * Goes through setName, so a null name is stored as an empty string.
	 */
	public PoiCategory(int id, String name) {
		super();
		setId(id);
		setName(name);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name != null ? name : "";
	}

	/**
	 * For example, 78 yields R.string.eatery, while 0 or 5 yields R.string.view_spot through the
	 * default branch.
	 */
	public static int getCategoryTextRid(int categoryId) {
		switch (categoryId) {
			case CATEGORY_SHOPPING:
				return R.string.shopping;
			case CATEGORY_EATERY:
				return R.string.eatery;
			case CATEGORY_EXPERIENCE:
				return R.string.experience;
			case CATEGORY_TRAFFIC:
				return R.string.traffic;
			case CATEGORY_VIEWSPOT:
			default:
				return R.string.view_spot;
		}
	}

	public static int getCategoryDrawableRid(int categoryId) {
		int rid;
		switch (categoryId) {
			case CATEGORY_EATERY:
				rid = R.drawable.ic2_map_eatery;
				break;
			case CATEGORY_SHOPPING:
				rid = R.drawable.ic2_map_shopping;
				break;
			case CATEGORY_EXPERIENCE:
				rid = R.drawable.ic2_map_experience;
				break;
			case CATEGORY_TRAFFIC:
				rid = R.drawable.ic2_map_traffic;
				break;
			case CATEGORY_VIEWSPOT:
			default:
				rid = R.drawable.ic2_map_viewspot;
				break;
		}
		return rid;
	}

	/**
	 * Loads the checked-state icon through the context's resources, so the context must be
	 * non-null. Its mapping repeats the int overload below, case for case.
	 */
	public static Drawable getCategoryCheckedDrawable(Context context, int categoryId) {
		switch (categoryId) {
			case CATEGORY_VIEWSPOT:
				return context.getResources().getDrawable(R.drawable.ic2_map_viewspot_checked);
			case CATEGORY_EATERY:
				return context.getResources().getDrawable(R.drawable.ic2_map_eatery_checked);
			case CATEGORY_SHOPPING:
				return context.getResources().getDrawable(R.drawable.ic2_map_shopping_checked);
			case CATEGORY_EXPERIENCE:
				return context.getResources().getDrawable(R.drawable.ic2_map_experience_checked);
			case CATEGORY_TRAFFIC:
				return context.getResources().getDrawable(R.drawable.ic2_map_traffic_checked);
			default:
				return context.getResources().getDrawable(R.drawable.ic2_map_viewspot_checked);
		}	
	}

	public static int getCategoryCheckedDrawable(int categoryId) {
		switch (categoryId) {
			case CATEGORY_VIEWSPOT:
				return R.drawable.ic2_map_viewspot_checked;
			case CATEGORY_EATERY:
				return R.drawable.ic2_map_eatery_checked;
			case CATEGORY_SHOPPING:
				return R.drawable.ic2_map_shopping_checked;
			case CATEGORY_EXPERIENCE:
				return R.drawable.ic2_map_experience_checked;
			case CATEGORY_TRAFFIC:
				return R.drawable.ic2_map_traffic_checked;
			default:
				return R.drawable.ic2_map_viewspot_checked;
		}	
	}

	/**
	 * Uses the same mapping as getCategoryDrawableRid, but resolves the id into a Drawable, which
	 * is why it needs a Context.
	 */
	public static Drawable getCategoryDrawable(Context context, int categoryId) {
		int rid;
		switch (categoryId) {
			case CATEGORY_EATERY:
				rid = R.drawable.ic2_map_eatery;
				break;
			case CATEGORY_SHOPPING:
				rid = R.drawable.ic2_map_shopping;
				break;
			case CATEGORY_EXPERIENCE:
				rid = R.drawable.ic2_map_experience;
				break;
			case CATEGORY_TRAFFIC:
				rid = R.drawable.ic2_map_traffic;
				break;
			case CATEGORY_VIEWSPOT:
			default:
				rid = R.drawable.ic2_map_viewspot;
				break;
		}
		return context.getResources().getDrawable(rid);
	}

}
