/*
 * Builds and orders composite keys so a job gets one reduce call per natural key, with that key's
 * values arriving in tag order. makeKey writes the layout that the other classes read back.
 * KeyPartitioner sends every tag of a key to one reducer, Comparator sorts, and GroupingComparator
 * groups, all by stripping the trailing 4 tag bytes.
 */
package display.algo.hadoop.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.WritableComparable;
import org.apache.hadoop.io.WritableComparator;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.Partitioner;

/**
 * Composite keys for a secondary sort: the natural key in UTF-8 followed by a 4-byte tag, carried
 * in a BytesWritable. Sorting goes by natural key, then tag; grouping and partitioning go by the
 * natural key alone.
 */
public class SecondarySortTool {

	public static BytesWritable makeKey(int tag, String key) {
		// makeKey(1, "k") yields 5 bytes: the single UTF-8 byte, then the tag as a big-endian int,
		// which is ByteBuffer's default order.
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		ByteBuffer buf = ByteBuffer.allocate(k.length + 4);
		buf.put(k).putInt(tag);
		return new BytesWritable(buf.array());
	}

	public static class KeyPartitioner implements Partitioner<BytesWritable, Object> {

		public void configure(JobConf job) {
		}

		public int getPartition(BytesWritable key, Object value, int numPartitions) {
			// Hashing only getLength() - 4 bytes leaves out the tag, so makeKey(1, "x") and
			// makeKey(2, "x") land in the same partition.
			int hash = WritableComparator.hashBytes(key.getBytes(), key.getLength() - 4);
			// Clearing the sign bit keeps the remainder in 0..numPartitions-1 when the hash is
			// negative.
			return (hash & Integer.MAX_VALUE) % numPartitions;
		}
	}

	public static class Comparator extends WritableComparator {
		private final boolean withTag;

		public Comparator() {
			// The public no-argument form sorts by tag as well.
			this(true);
		}

		protected Comparator(boolean withTag) {
			super(BytesWritable.class);
			this.withTag = withTag;
		}

		/** Serialized keys start with the 4-byte length of a BytesWritable. */
		@Override
		public int compare(byte[] b1, int s1, int l1, byte[] b2, int s2, int l2) {
			return compareKeys(b1, s1 + 4, l1 - 4, b2, s2 + 4, l2 - 4);
		}

		@Override
		public int compare(WritableComparable a, WritableComparable b) {
			BytesWritable k1 = (BytesWritable) a;
			BytesWritable k2 = (BytesWritable) b;
			// getBytes() may hold padding past getLength(), so only the valid length is passed.
			return compareKeys(k1.getBytes(), 0, k1.getLength(), k2.getBytes(), 0, k2.getLength());
		}

		private int compareKeys(byte[] b1, int s1, int l1, byte[] b2, int s2, int l2) {
			// Natural keys compare as unsigned bytes, so a prefix sorts first: "k" comes before
			// "k1" whatever the tags.
			int res = compareBytes(b1, s1, l1 - 4, b2, s2, l2 - 4);
			if (0 != res || !withTag)
				return res;
			// The tag decides only between equal natural keys, and it compares as a signed int.
			return Integer.compare(readInt(b1, s1 + l1 - 4), readInt(b2, s2 + l2 - 4));
		}
	}

	/** Compares the natural key alone, so one reduce call gets every tag of a key. */
	public static class GroupingComparator extends Comparator {

		public GroupingComparator() {
			super(false);
		}
	}
}
