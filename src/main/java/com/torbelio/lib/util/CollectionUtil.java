/*
 * Null-safe emptiness check: a null collection counts as empty, just like one with no elements.
 */
package com.torbelio.lib.util;

import java.util.Collection;

/**
 * 关于java集合的工具类
 *
 */
public class CollectionUtil
{
	/**
	 * 判断当前集合是否为空
	 * 
	 * @param collection
	 * @return
	 */
	public static boolean isEmpty(Collection<?> collection)
	{
		return collection == null || collection.isEmpty();
	}
}
