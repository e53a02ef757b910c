/*
 * Tests a text-length count that weighs ASCII characters as half and rounds up, an e-mail format
 * check, and an MD5 digest of a name followed directly by a password, the last checked against one
 * known digest.
 */
package com.torbelio.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextUtilTest {

	@Test
	public void weiboLengthCountsAsciiAsHalfAndRoundsUp() {
		assertEquals(0, TextUtil.calculateWeiboLength(null));
		assertEquals(0, TextUtil.calculateWeiboLength(""));
		// Each ASCII character counts as half and every other character as one, and the sum is
		// rounded up: "a" is 0.5 → 1, "abc" 1.5 → 2, "北a" 1.5 → 2.
		assertEquals(1, TextUtil.calculateWeiboLength("a"));
		assertEquals(1, TextUtil.calculateWeiboLength("ab"));
		assertEquals(2, TextUtil.calculateWeiboLength("abc"));
		assertEquals(2, TextUtil.calculateWeiboLength("北京"));
		assertEquals(2, TextUtil.calculateWeiboLength("北a"));
		// new char[140] is all '\0', and replace turns it into 140 'x's; 140 halves are exactly
		// 70, so no rounding takes place.
		assertEquals(70, TextUtil.calculateWeiboLength(new String(new char[140]).replace('\0', 'x')));
	}

	@Test
	public void mailFormat() {
		assertTrue(TextUtil.checkMailFormat("first.last+tag@mail.example.com"));
		assertFalse(TextUtil.checkMailFormat("user@host"));
		assertFalse(TextUtil.checkMailFormat("user name@host.com"));
		assertFalse(TextUtil.checkMailFormat("@host.com"));
		assertFalse(TextUtil.checkMailFormat(null));
	}

	@Test
	public void accountSignatureIsMd5OfNameAndPassword() {
		// MD5("abc"), RFC 1321 test suite
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getAccountS("ab", "c"));
	}
}
