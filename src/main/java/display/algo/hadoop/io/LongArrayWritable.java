/*
 * Holds an array of LongWritable cells that one record can sum into another, so a reducer can
 * total per-position counts across values.
 */
package display.algo.hadoop.io;

import java.util.Arrays;

import org.apache.hadoop.io.ArrayWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Writable;

/**
 * A Writable array of longs. The no-argument constructor lets Hadoop create and read one inside a
 * task.
 */
public class LongArrayWritable extends ArrayWritable {

	public LongArrayWritable() {
		super(LongWritable.class);
	}

	/**
	 * Adds other into this array element by element; the result is as long as the longer one. The
	 * values are copied, since Hadoop refills the same value object for every record.
	 */
	public void add(LongArrayWritable other) {
		// A null array counts as length 0; e.g. {1, 2} plus {10, 20, 30} yields length 3 and [11,
		// 22, 30].
		Writable[] a = get();
		Writable[] b = other.get();
		int la = null == a ? 0 : a.length;
		int lb = null == b ? 0 : b.length;
		LongWritable[] sum = new LongWritable[Math.max(la, lb)];
		for (int i = 0; i < sum.length; ++i) {
			long v = i < la ? ((LongWritable) a[i]).get() : 0;
			if (i < lb)
				v += ((LongWritable) b[i]).get();
			sum[i] = new LongWritable(v);
		}
		set(sum);
	}

	@Override
	public String toString() {
		// Each cell prints through its own toString, so the cells 5, -6, 7 print as "[5, -6, 7]".
		return Arrays.toString(get());
	}
}
