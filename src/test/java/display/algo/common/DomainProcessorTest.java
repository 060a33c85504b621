/*
 * Checks that the shared DomainProcessor instance reduces a host to its registrable name under
 * one- and two-level suffixes. It also checks that null, empty, bare-suffix, and dotted-edge
 * inputs give an empty string rather than null.
 */
package display.algo.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DomainProcessorTest {

	@Test
	public void keepsRegistrableDomainBySuffixLists() {
		DomainProcessor dp = DomainProcessor.getInstance();
		assertEquals("example.com", dp.getSubDomain("a.b.example.com"));
		assertEquals("meishichina.com.cn", dp.getSubDomain("x.meishichina.com.cn"));
		// A name that is itself a suffix comes back unchanged.
		assertEquals("com.cn", dp.getSubDomain("com.cn"));
		assertEquals("sina.cn", dp.getSubDomain("news.sina.cn"));
		assertEquals("y.abc", dp.getSubDomain("x.y.abc"));
	}

	@Test
	public void answersEmptyForNoDomain() {
		DomainProcessor dp = DomainProcessor.getInstance();
		for (String d : new String[] {"", null, "com", "a.com.", ".com"})
			assertEquals(d, "", dp.getSubDomain(d));
	}
}
