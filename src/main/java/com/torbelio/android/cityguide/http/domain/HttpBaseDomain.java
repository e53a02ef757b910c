/*
 * Gives each server-built object an int id and makes its subclasses serializable.
 */
package com.torbelio.android.cityguide.http.domain;

import java.io.Serializable;

/**
 * Base of the objects built from server replies: an id, and Serializable so that lists of them
 * can travel in Intents and be cached in files.
 */
public class HttpBaseDomain implements Serializable {

	private static final long	serialVersionUID	= 1L;

	/**
	 * 0 until setId.
	 */
	private int					id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
