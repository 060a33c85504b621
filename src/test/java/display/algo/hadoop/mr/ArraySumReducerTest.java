/*
 * Drives ArraySumReducer the way the framework does and checks the results. One LongArrayWritable
 * and its LongWritable cells are refilled for every value, so the test fails if the sum keeps
 * references to the values instead of copying them. It also checks that a LongArrayWritable
 * survives a write and readFields round trip.
 */
package display.algo.hadoop.mr;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.hadoop.io.DataInputBuffer;
import org.apache.hadoop.io.DataOutputBuffer;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.Reporter;
import org.junit.Test;

import display.algo.hadoop.io.LongArrayWritable;

public class ArraySumReducerTest {

	private static LongWritable[] longs(long... v) {
		LongWritable[] res = new LongWritable[v.length];
		for (int i = 0; i < v.length; ++i)
			res[i] = new LongWritable(v[i]);
		return res;
	}

	@Test
	public void sumsRefilledValuesElementByElement() throws Exception {
		// Like Hadoop, one value object is refilled, down to the same LongWritable cells.
		final LongArrayWritable value = new LongArrayWritable();
		final LongWritable[] cells = longs(0, 0, 0);
		final long[][] rows = {{1, 2}, {10, 20, 30}, {100}};
		Iterator<LongArrayWritable> values = new Iterator<LongArrayWritable>() {
			int i = 0;
			public boolean hasNext() {
				return i < rows.length;
			}
			public LongArrayWritable next() {
				// Arrays.copyOf copies references, so every row reuses the same three cell
				// objects, trimmed to the row's length.
				LongWritable[] v = Arrays.copyOf(cells, rows[i].length);
				for (int j = 0; j < v.length; ++j)
					v[j].set(rows[i][j]);
				++i;
				value.set(v);
				return value;
			}
		};
		List<String> out = new ArrayList<String>();
		// The collector lambda records each pair as "key<TAB>value" using LongArrayWritable's
		// toString.
		new ArraySumReducer<Text>().reduce(new Text("k"), values, (k, v) -> out.add(k + "\t" + v), Reporter.NULL);
		// Per position: 1+10+100=111, 2+20=22, 30. Had the reducer kept the refilled cells, later
		// rows would have overwritten earlier ones.
		assertEquals("[k\t[111, 22, 30]]", out.toString());
	}

	@Test
	public void writesAndReadsBack() throws Exception {
		LongArrayWritable a = new LongArrayWritable();
		a.set(longs(5, -6, 7));
		DataOutputBuffer out = new DataOutputBuffer();
		a.write(out);
		DataInputBuffer in = new DataInputBuffer();
		in.reset(out.getData(), out.getLength());
		LongArrayWritable b = new LongArrayWritable();
		// readFields on a fresh object works because the no-argument constructor sets the element
		// class to LongWritable.
		b.readFields(in);
		assertEquals("[5, -6, 7]", b.toString());
	}
}
