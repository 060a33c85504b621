/*
 * Exercises TextUtil's MD5 over whole buffers and slices, long-to-byte round trips, number parsing
 * with a fallback, and emptiness tests. It also covers Unicode escaping and the GBK check, which
 * needs initDistributedCache first and closeGbk after.
 */
package display.algo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.apache.hadoop.conf.Configuration;
import org.junit.Test;

public class TextUtilTest {

	@Test
	public void md5OfWholeBufferAndSlice() {
		assertEquals("900150983CD24FB0D6963F7D28E17F72", TextUtil.toHex(TextUtil.md5("abc".getBytes(StandardCharsets.UTF_8))));
		byte[] buf = "xxabcyy".getBytes(StandardCharsets.UTF_8);
		// Offset 2 and length 3 cover just "abc" inside "xxabcyy", so the digest must match the
		// whole-buffer one.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", TextUtil.toHex(TextUtil.md5(buf, 2, 3)));
	}

	@Test
	public void longBytesReadBack() {
		long v = -1234567890123L;
		assertEquals(v, TextUtil.toLong(TextUtil.toByteArray(v)));
		byte[] buf = new byte[11];
		// The 8 bytes sit at offset 3 of an 11-byte buffer, so toLong must honour the offset.
		System.arraycopy(TextUtil.toByteArray(v), 0, buf, 3, 8);
		assertEquals(v, TextUtil.toLong(buf, 3, 8));
	}

	@Test
	public void parsesWithFallbackAndTestsEmpty() {
		assertEquals(12, TextUtil.parseInt("12", 7));
		// A trailing non-digit makes the whole string fall back to 7 rather than parsing the
		// leading "12".
		assertEquals(7, TextUtil.parseInt("12a", 7));
		assertEquals(123456789012L, TextUtil.parseLong("123456789012", 7));
		assertEquals(7, TextUtil.parseLong(null, 7));
		assertTrue(TextUtil.isEmpty((String) null) && TextUtil.isEmpty("") && !TextUtil.isEmpty("a"));
		// Array emptiness goes by length alone: one empty string still counts as non-empty.
		assertTrue(TextUtil.isEmpty((String[]) null) && TextUtil.isEmpty(new String[0]) && !TextUtil.isEmpty(new String[] {""}));
	}

	@Test
	public void escapesUnicodeAndTestsGbk() throws Exception {
		// Non-ASCII chars become a backslash-u escape with upper-case hex, while ASCII passes
		// through.
		assertEquals("a\\u4E2D", TextUtil.convert2unicode("a\u4E2D"));
		TextUtil.initDistributedCache(new Configuration());
		try {
			assertTrue(TextUtil.isGbkChar('a') && TextUtil.isGbkChar('\u4E2D') && TextUtil.isGbkChar('\u20AC'));
			assertFalse(TextUtil.isGbkChar('\uAC00'));
		} finally {
			// Closing in finally releases what initDistributedCache opened even when an assertion
			// fails.
			TextUtil.closeGbk();
		}
	}
}
