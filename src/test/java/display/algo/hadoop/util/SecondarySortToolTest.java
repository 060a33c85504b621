/*
 * Checks SecondarySortTool's ordering, grouping, and partitioning on keys built by makeKey. Each
 * comparison runs on the serialized bytes the sort uses and on the deserialized objects, and both
 * must agree in sign.
 */
package display.algo.hadoop.util;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.DataOutputBuffer;
import org.apache.hadoop.io.RawComparator;
import org.junit.Test;

public class SecondarySortToolTest {
	private static final BytesWritable K_1 = SecondarySortTool.makeKey(1, "k");
	private static final BytesWritable K_2 = SecondarySortTool.makeKey(2, "k");
	private static final BytesWritable K1_1 = SecondarySortTool.makeKey(1, "k1");
	private static final BytesWritable K1_2 = SecondarySortTool.makeKey(2, "k1");

	/** Compares on serialized keys, as the sort does, and checks that deserialized keys agree. */
	private static int compare(RawComparator<Object> cmp, BytesWritable a, BytesWritable b) throws IOException {
		DataOutputBuffer da = new DataOutputBuffer();
		DataOutputBuffer db = new DataOutputBuffer();
		a.write(da);
		b.write(db);
		// signum reduces byte-difference results to -1, 0 or 1 so they match the assertions and
		// the object comparison.
		int res = Integer.signum(cmp.compare(da.getData(), 0, da.getLength(), db.getData(), 0, db.getLength()));
		assertEquals(res, Integer.signum(cmp.compare(a, b)));
		return res;
	}

	@Test
	public void sortsByNaturalKeyThenTag() throws IOException {
		RawComparator<Object> cmp = new SecondarySortTool.Comparator();
		// Same natural key "k", so tag 1 sorts before tag 2.
		assertEquals(-1, compare(cmp, K_1, K_2));
		assertEquals(1, compare(cmp, K1_2, K1_1));
		// "k" is a prefix of "k1", so it sorts first even though its tag 2 exceeds 1.
		assertEquals(-1, compare(cmp, K_2, K1_1));
		assertEquals(1, compare(cmp, K1_1, K_2));
		// Two keys built separately from the same tag and text compare equal.
		assertEquals(0, compare(cmp, K1_2, SecondarySortTool.makeKey(2, "k1")));
	}

	@Test
	public void groupsAndPartitionsByNaturalKeyAlone() throws IOException {
		RawComparator<Object> cmp = new SecondarySortTool.GroupingComparator();
		// Grouping ignores the tag, so both "k1" keys fall into one reduce call.
		assertEquals(0, compare(cmp, K1_1, K1_2));
		assertEquals(-1, compare(cmp, K_2, K1_1));
		assertEquals(1, compare(cmp, K1_1, K_2));

		SecondarySortTool.KeyPartitioner p = new SecondarySortTool.KeyPartitioner();
		// For five natural keys and 7 partitions, tags 1 and 2 must map to the same partition; the
		// value is passed as null.
		for (int i = 0; i < 5; ++i)
			assertEquals(p.getPartition(SecondarySortTool.makeKey(1, "key" + i), null, 7),
					p.getPartition(SecondarySortTool.makeKey(2, "key" + i), null, 7));
	}
}
