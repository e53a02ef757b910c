/*
 * Adds the detail-page fields to a POI: introduction, address, wayto, ticket, opening time, phone,
 * website, tip, a comment list and a remarked flag. Each string setter replaces null with an empty
 * string. That is what lets every isXEmpty check call length or trim directly. The class also
 * keeps its own comment count, separate from the one in Poi.
 */
package com.torbelio.android.cityguide.db.domain;

import java.util.List;

public class PoiDetail extends Poi {

	private static final long	serialVersionUID	= 1L;

	/** POI介绍 */
	private String				introduction		= "";
	/** 详细地址 */
	private String				address				= "";
	/** 交通方式 */
	private String				wayto				= "";
	/** 景点门票信息 */
	private String				ticket				= "";
	/** 开放时间 */
	private String				openTime			= "";
	/** 联系电话 */
	private String				phone				= "";
	/** 网站链接 */
	private String				webSite				= "";
	/** POI小贴士 */
	private String				tip					= "";
	/** 点评数 */
	private int					commentCount;
	private boolean				remarked;
	/** 点评列表 */
	private List<PoiComment> comments;

	/**
	 * Stores into the introduction field despite the setter's name. getIntroduce and
	 * introductionIsEmpty read the same field.
	 */
	public void setIntroduce(String introduce) {
		this.introduction = introduce != null ? introduce : "";
	}

	public String getIntroduce() {
		return introduction;
	}

	public boolean introductionIsEmpty() {
		return introduction.length() == 0;
	}

	public void setAddress(String address) {
		this.address = address != null ? address : "";
	}

	public String getAddress() {
		return address;
	}

	public boolean isAddressEmpty() {
		return address.length() == 0;
	}

	public void setWayto(String wayto) {
		this.wayto = wayto != null ? wayto : "";
	}

	public String getWayto() {
		return wayto;
	}

	public boolean isWaytoEmpty() {
		return wayto.length() == 0;
	}

	public String getOpenTime() {
		return openTime;
	}

	public boolean isOpenTimeEmpty() {
		return openTime.length() == 0;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime != null ? openTime : "";
	}

	public String getTicket() {
		return ticket;
	}

	public boolean isTicketEmpty() {
		return ticket.length() == 0;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket != null ? ticket : "";
	}

	public String getPhone() {
		return phone;
	}

	public boolean isPhoneEmpty() {
		return phone.length() == 0;
	}

	public void setPhone(String phone) {
		this.phone = phone != null ? phone : "";
	}

	public String getWebSite() {
		return webSite;
	}

	public boolean isWebSiteEmpty() {
		return webSite.length() == 0;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite != null ? webSite : "";
	}

	public String getTip() {
		return tip;
	}

	/**
	 * Unlike the other checks, this one trims first, so a tip made only of spaces counts as empty.
	 */
	public boolean isTipsContentEmpty() {
		return tip.trim().length() == 0;
	}

	public void setTip(String tip) {
		this.tip = tip != null ? tip : "";
	}

	/**
	 * Overrides Poi's accessor with a field of its own. A count set on a PoiDetail is not written
	 * to Poi's field, so the two values can differ.
	 */
	@Override
	public int getCommentCount() {
		return commentCount;
	}

	@Override
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * True only when address, wayto, opening time, ticket and phone are all empty. Website, tip
	 * and introduction are not considered.
	 */
	public boolean baseInfoIsEmpty() {
		return isAddressEmpty() && isWaytoEmpty() && isOpenTimeEmpty() && isTicketEmpty() && isPhoneEmpty();
	}

	public List<PoiComment> getComments() {
		return comments;
	}

	public void setComments(List<PoiComment> comments) {
		this.comments = comments;
	}

	public void setRemarked(boolean remarked) {
		this.remarked = remarked;
	}

	public boolean isRemarked() {
		return remarked;
	}
}
