/*
 * Holds a user's name, password, email, repeated password, avatar and uid. Every string setter and
 * constructor turns null into "", so callers can read the fields without null checks.
 */
package com.torbelio.android.cityguide.http.domain;

/**
 * A user account: the login and register forms fill it, and local comments are saved under it.
 * String fields are never null.
 */
public class User extends HttpBaseDomain {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Separate from the inherited id.
	 */
	private int					uid;
	private String				userName			= "";
	private String				passWord			= "";
	private String				email				= "";
	/**
	 * Only set through the four-argument constructor.
	 */
	private String				repeatPassWord		= "";
	private String				avatar				= "";

	public User() {
	}

	/**
	 * Goes through the setters, so null arguments become "".
	 */
	public User(String userName, String passWord) {
		setUserName(userName);
		setPassWord(passWord);
	}

	/**
	 * Chains to the two-argument constructor for name and password, then sets the email and
	 * repeated password.
	 */
	public User(String userName, String email, String passWord, String repeatPassWord) {
		this(userName, passWord);
		this.email = (email == null ? "" : email);
		this.repeatPassWord = (repeatPassWord == null ? "" : repeatPassWord);
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = (userName == null ? "" : userName);
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = (passWord == null ? "" : passWord);
	}

	public String getEmail() {
		return email;
	}

	public String getRepeatPassWord() {
		return repeatPassWord;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = (avatar == null ? "" : avatar);
	}
}
