package com.torbelio.lib.asyncimage;

/**
 * <strong>
 * <p>
 * 可回收的图片对象
 * </p>
 * </strong>
 */
public interface RecycleDrawable {

	/**
	 * 设置位图地址,以此可以判断是哪个位图
	 */
	public void setUri(String uri);

	/**
	 * 返回位图地址
	 */
	public String getUri();

	/**
	 * 设置是否为缓存
	 * 
	 * @param isCache
	 */
	public void setCache(boolean isCache);

	/**
	 * 是否为缓存
	 */
	public boolean isCache();

	/**
	 * 返回位图总字节数
	 */
	public int getByteSize();

	/**
	 * 引用次数增加1次
	 */
	public void refCountAdd1();

	/**
	 * 引用次数减少1次
	 */
	public void refCountMinus1();

	/**
	 * 返回引用次数
	 */
	public int getRefCount();

}
