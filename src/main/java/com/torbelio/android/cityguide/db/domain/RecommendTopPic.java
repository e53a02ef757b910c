/*
 * Describes one recommended top picture that holds two parallel sets of category, picture URI and
 * value, one local and one remote, plus a mode flag choosing which set the ByMode getters return.
 * Instances come only from getLocalInstance or getRemoteInstance. switchLocalMode and
 * switchRemoteMode later change which set is read without altering either set.
 */
package com.torbelio.android.cityguide.db.domain;

public class RecommendTopPic extends DBBaseDomain {

	private static final long	serialVersionUID	= 1L;

	public static final int		CATEGORY_POI			= 1;
	public static final int		CATEGORY_SUBJECT		= 2;
	public static final int		CATEGORY_BROWSE_INNER	= 3;
	public static final int		CATEGORY_BROWSE_OUTER	= 4;
	
	public static final int		MODE_LOCAL			= 0;
	public static final int		MODE_REMOTE			= 1;
	
	private int					mode				= MODE_LOCAL;
	private int					localCategory;
	private int					remoteCategory;
	private String				localPicUri			= "";
	private String				remotePicUri		= "";
	private String				localValue			= "";
	private String				remoteValue			= "";
	private int					order;

	/**
	 * Private, so the two static factories are the only way to create an instance and mode always
	 * starts as one of the two constants.
	 */
	private RecommendTopPic(int mode) {
		setMode(mode);
	}
	
	public static RecommendTopPic getLocalInstance(){
		return new RecommendTopPic(MODE_LOCAL);
	}
	
	public static RecommendTopPic getRemoteInstance(){
		return new RecommendTopPic(MODE_REMOTE);
	}
	
	private void setMode(int mode) {
		this.mode = mode;
	}
	
	public void switchLocalMode(){
		mode = MODE_LOCAL;
	}
	
	public void switchRemoteMode(){
		mode = MODE_REMOTE;
	}
	
	public int getMode() {
		return mode;
	}
	
	public boolean isRemoteMode(){
		return mode == MODE_REMOTE;
	}
	
	/**
	 * Out-of-range input falls back to CATEGORY_POI: 0 or 5 both store 1, while 3 is kept. Before
	 * this is called, localCategory is 0, which lies outside that range.
	 */
	public void setLocalCtegory(int c) {
		if (c < CATEGORY_POI || c > CATEGORY_BROWSE_OUTER) {
			c = CATEGORY_POI;
		}
		localCategory = c;
	}

	public int getLocalCategory() {
		return localCategory;
	}

	/**
	 * Applies the same clamping to CATEGORY_POI as the local setter.
	 */
	public void setRemoteCtegory(int c) {
		if (c < CATEGORY_POI || c > CATEGORY_BROWSE_OUTER) {
			c = CATEGORY_POI;
		}
		remoteCategory = c;
	}
	
	public int getRemoteCategory() {
		return remoteCategory;
	}
	
	/**
	 * MODE_REMOTE picks remoteCategory, and any other mode value picks localCategory;
	 * getPicUriByMode and getValueByMode choose the same way.
	 */
	public int getCategoryByMode() {
		return mode == MODE_REMOTE ? remoteCategory : localCategory;
	}

	public void setLocalPicUri(String picUri) {
		if (picUri == null) {
			picUri = "";
		}
		this.localPicUri = picUri;
	}

	public String getLocalPicUri() {
		return localPicUri;
	}

	public void setRemotePicUri(String picUri) {
		if (picUri == null) {
			picUri = "";
		}
		this.remotePicUri = picUri;
	}
	
	public String getRemotePicUri() {
		return remotePicUri;
	}

	public String getPicUriByMode() {
		return mode == MODE_REMOTE ? remotePicUri : localPicUri;
	}
	
	public void setLocalValue(String localValue) {
		if (localValue == null) {
			localValue = "";
		}
		this.localValue = localValue;
	}

	public String getLocalValue() {
		return localValue;
	}

	public void setRemoteValue(String remoteValue) {
		if (remoteValue == null) {
			remoteValue = "";
		}
		this.remoteValue = remoteValue;
	}
	
	public String getRemoteValue() {
		return remoteValue;
	}
	
	public String getValueByMode() {
		return mode == MODE_REMOTE ? remoteValue : localValue;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getOrder() {
		return order;
	}
}
