/*
 * Holds four int status constants, zero for success and negative otherwise, and inherits every
 * DBFiled name.
 */
package com.torbelio.android.cityguide.db;

class BaseDao implements DBFiled{

	public static final int OPTION_EXCEPTION = -3;
	public static final int OPTION_REPEAT = -2;
	public static final int OPTION_FAILED = -1;
	public static final int OPTION_SUCCESS = 0;
	
}
