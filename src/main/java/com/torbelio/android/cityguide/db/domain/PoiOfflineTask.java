/*
 * Holds one queued action on a point of interest as a plain record. A numeric type says which kind
 * of action it is, uid and poiid say who and which point, and the other fields carry that kind's
 * data: wantgo or been flags, comment and star, image URI, and Sina Weibo or Qzone posting fields.
 * The static factories chain into a private base constructor that sets type, uid and poiid before
 * the kind-specific fields are filled in. Every String field starts empty and every String setter
 * stores null as an empty string, so the String getters never return null.
 */
package com.torbelio.android.cityguide.db.domain;

public class PoiOfflineTask {
	/**
	 * Values stored in type. The factories below produce 1 through 4, and other values must be set
	 * afterwards with setType.
	 */
	public static final int			TYPE_POI_WANTGO			= 1;
	public static final int			TYPE_POI_BEEN_ADD		= 2;
	public static final int			TYPE_POI_BEEN_CANCEL	= 3;
	public static final int			TYPE_POI_COMMENT		= 4;
	public static final int			TYPE_POI_SINAWEIBO		= 5;
	public static final int			TYPE_POI_QZONE			= 6;
	public static final int			TYPE_POI_SENDED			= 7;

	/**
	 * No constructor touches id, so it stays 0 until setId is called.
	 */
	private int						id;
	private int						uid;
	private int						type;
	private int						poiid;
	private boolean					wantgo;
	private boolean					been;
	private String					accessToken				= "";
	private String					comment					= "";
	private String					iamgeUri				= "";
	private int						star;
	//sinaweibo
	private int						totalCount;
	/**
	 * sinaWeibo and qzone are independent flags. A task may have both, one or neither set, and
	 * nothing here ties them to type 5 or 6.
	 */
	private boolean					sinaWeibo;
	private boolean					qzone;
	private String					sinaToken				= "";
	private String					sinaText				= "";

	//qzone
	private String					qzoneToken				= "";
	private String					qzoneSummayKey			= "";
	private String					qzoneOpenId				= "";
	private String					qzoneTitle				= "";
	private String					qzoneUrl				= "";
	private String					qzoneComment			= "";
	private String					qzoneSummary			= "";
	private String					qzoneImageUrl			= "";
	private String					qzoneSite				= "";
	private String					qzoneFromUrl			= "";

	private int						qzoneTaskId;

	public PoiOfflineTask() {

	}

	/**
	 * Base of the constructor chain: sets the three fields every factory needs, so each chained
	 * constructor only adds its kind-specific fields.
	 */
	private PoiOfflineTask(int type, int uid, int poiId) {
		setType(type);
		setUid(uid);
		setPoiid(poiId);
	}

	/**
	 * Fixes type to TYPE_POI_WANTGO before storing the flag, so wantgo false still yields a type-1
	 * task.
	 */
	private PoiOfflineTask(int uid, int poiid, boolean wantgo) {
		this(TYPE_POI_WANTGO, uid, poiid);
		setWantgo(wantgo);
	}

	/**
	 * Builds a type-4 task; a null comment becomes an empty string through setComment, and star is
	 * stored as given with no range check.
	 */
	private PoiOfflineTask(int uid, int poiId, String comment, int star) {
		this(TYPE_POI_COMMENT, uid, poiId);
		setComment(comment);
		setStar(star);
	}

	/**
	 * Sets type to TYPE_POI_BEEN_ADD whatever the been flag is, then stores been, comment and star
	 * the same way as the comment task.
	 */
	public PoiOfflineTask(int uid, int poiId, boolean been, String comment, int star, byte[] img) {
		this(TYPE_POI_BEEN_ADD, uid, poiId);
		setBeen(been);
		setComment(comment);
		setStar(star);
	}

	public static PoiOfflineTask getPoiWantgoTask(int uid, int poiId, boolean wantgo) {
		return new PoiOfflineTask(uid, poiId, wantgo);
	}

	public static PoiOfflineTask getPoiBeenCancelTask(int uid, int poiId, boolean been) {
		// The first argument only lands in type, and the next line replaces it with
		// TYPE_POI_BEEN_CANCEL. setType must stay after construction, and poiId ends up as poiid.
		PoiOfflineTask task = new PoiOfflineTask(poiId, uid, poiId);
		task.setType(TYPE_POI_BEEN_CANCEL);
		task.setBeen(been);
		return task;
	}

	/**
	 * Returns a type-4 task with uid and poiId stored in that order.
	 */
	public static PoiOfflineTask getPoiCommentTask(int uid, int poiId, String comment, int star) {
		return new PoiOfflineTask(uid, poiId, comment, star);
	}

	/**
	 * Equivalent to calling the public constructor directly, so the result always has type
	 * TYPE_POI_BEEN_ADD.
	 */
	public static PoiOfflineTask getPoiBeenAddTask(int uid, int poiId, boolean been, String comment,
			int star, byte[] img) {
		return new PoiOfflineTask(uid, poiId, been, comment, star, img);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setWantgo(boolean wantgo) {
		this.wantgo = wantgo;
	}

	public boolean isWantgo() {
		return wantgo;
	}

	public void setBeen(boolean been) {
		this.been = been;
	}

	public boolean isBeen() {
		return been;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		if (comment == null) {
			comment = "";
		}
		this.comment = comment;
	}

	/**
	 * setImageUri and setIamgeUri both write the one iamgeUri field, so a value set through either
	 * pair of accessors is read back by the other.
	 */
	public void setImageUri(String path) {
		if (path == null) {
			path = "";
		}
		this.iamgeUri = path;
	}

	public String getImageUri() {
		return iamgeUri;
	}

	public int getPoiid() {
		return poiid;
	}

	public void setPoiid(int poiid) {
		this.poiid = poiid;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public void setAccessToken(String accessToken) {
		if (accessToken == null) {
			accessToken = "";
		}
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public boolean isSinaWeibo() {
		return sinaWeibo;
	}

	public void setSinaWeibo(boolean sinaWeibo) {
		this.sinaWeibo = sinaWeibo;
	}

	public boolean isQzone() {
		return qzone;
	}

	public void setQzone(boolean qzone) {
		this.qzone = qzone;
	}

	public String getSinaToken() {
		return sinaToken;
	}

	public void setSinaToken(String sinaToken) {
		if (sinaToken == null) {
			sinaToken = "";
		}
		this.sinaToken = sinaToken;
	}

	public String getSinaText() {
		return sinaText;
	}

	public void setSinaText(String sinaText) {
		if (sinaText == null) {
			sinaText = "";
		}
		this.sinaText = sinaText;
	}

	public String getIamgeUri() {
		return iamgeUri;
	}

	public void setIamgeUri(String iamgeUri) {
		if (iamgeUri == null) {
			iamgeUri = "";
		}
		this.iamgeUri = iamgeUri;
	}

	public String getQzoneTitle() {
		return qzoneTitle;
	}

	public void setQzoneTitle(String qzoneTitle) {
		if (qzoneTitle == null) {
			qzoneTitle = "";
		}
		this.qzoneTitle = qzoneTitle;
	}

	public String getQzoneUrl() {
		return qzoneUrl;
	}

	public void setQzoneUrl(String qzoneUrl) {
		if (qzoneUrl == null) {
			qzoneUrl = "";
		}
		this.qzoneUrl = qzoneUrl;
	}

	public String getQzoneComment() {
		return qzoneComment;
	}

	public void setQzoneComment(String qzoneComment) {
		if (qzoneComment == null) {
			qzoneComment = "";
		}
		this.qzoneComment = qzoneComment;
	}

	public String getQzoneSummary() {
		return qzoneSummary;
	}

	public void setQzoneSummary(String qzoneSummary) {
		if (qzoneSummary == null) {
			qzoneSummary = "";
		}
		this.qzoneSummary = qzoneSummary;
	}

	public String getQzoneImageUrl() {
		return qzoneImageUrl;
	}

	public void setQzoneImageUrl(String qzoneImageUrl) {
		if (qzoneImageUrl == null) {
			qzoneImageUrl = "";
		}
		this.qzoneImageUrl = qzoneImageUrl;
	}

	public String getQzoneSite() {
		return qzoneSite;
	}

	public void setQzoneSite(String qzoneSite) {
		if (qzoneSite == null) {
			qzoneSite = "";
		}
		this.qzoneSite = qzoneSite;
	}

	public String getQzoneFromUrl() {
		return qzoneFromUrl;
	}

	public void setQzoneFromUrl(String qzoneFromUrl) {
		if (qzoneFromUrl == null) {
			qzoneFromUrl = "";
		}
		this.qzoneFromUrl = qzoneFromUrl;
	}

	public String getQzoneToken() {
		return qzoneToken;
	}

	public void setQzoneToken(String qzoneToken) {
		if (qzoneToken == null) {
			qzoneToken = "";
		}
		this.qzoneToken = qzoneToken;
	}

	public String getQzoneSummayKey() {
		return qzoneSummayKey;
	}

	public void setQzoneSummayKey(String qzoneSummayKey) {
		if (qzoneSummayKey == null) {
			qzoneSummayKey = "";
		}
		this.qzoneSummayKey = qzoneSummayKey;
	}

	public String getQzoneOpenId() {
		return qzoneOpenId;
	}

	public void setQzoneOpenId(String qzoneOpenId) {
		if (qzoneOpenId == null) {
			qzoneOpenId = "";
		}
		this.qzoneOpenId = qzoneOpenId;
	}

	public void setQzoneTaskId(int qzoneTaskId) {
		this.qzoneTaskId = qzoneTaskId;
	}

	public int getQzoneTaskId() {
		return this.qzoneTaskId;
	}
}
