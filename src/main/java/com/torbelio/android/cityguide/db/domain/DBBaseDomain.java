/*
 * Gives each database object an int id; subclasses add their fields and inherit serialization.
 */
package com.torbelio.android.cityguide.db.domain;

import java.io.Serializable;

/**
 * Base of the database domain objects: an id, and Serializable so the objects can travel in
 * Intents and be written to files.
 */
public class DBBaseDomain implements Serializable {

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
