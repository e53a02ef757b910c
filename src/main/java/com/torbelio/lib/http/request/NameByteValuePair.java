/*
 * Holds the name and raw bytes of one binary multipart part; HttpTaskUtil also uses the name as
 * the part's file name.
 */
package com.torbelio.lib.http.request;

/**
 * multipart请求中的一个字节数据项，值为null时不发送
 */
public class NameByteValuePair {

	private final String name;
	private final byte[] value;

	public NameByteValuePair(String name, byte[] value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public byte[] getValue() {
		return value;
	}
}
