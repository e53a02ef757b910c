/*
 * Holds one user's state for one POI as plain fields with no checks. wantgo and been are
 * independent, so a POI can be both.
 */
package com.torbelio.android.cityguide.db.domain;

/**
 * A user's marks on one POI (pid): want to go and been there. orderPos is the POI's place in the
 * user's want-go list.
 */
public class UserPoi extends DBBaseDomain {

	private static final long	serialVersionUID	= 1L;

	private int					uid;
	/**
	 * The POI's id; getId is this record's own id.
	 */
	private int					pid;
	private boolean				wantgo;
	private boolean				been;
	/**
	 * A plain int; no ordering rule is enforced here.
	 */
	private int					orderPos;

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public boolean isWantgo() {
		return wantgo;
	}

	public void setWantgo(boolean wantgo) {
		this.wantgo = wantgo;
	}

	public boolean isBeen() {
		return been;
	}

	public void setBeen(boolean been) {
		this.been = been;
	}

	public int getOrderPos() {
		return orderPos;
	}

	public void setOrderPos(int orderPos) {
		this.orderPos = orderPos;
	}
}
