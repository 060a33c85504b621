/*
 * Reducer that folds every array value of a key into one LongArrayWritable through that class's
 * add method and emits the result once under the same key. The key type is generic, so any key
 * passes through unchanged.
 */
package display.algo.hadoop.mr;

import display.algo.hadoop.io.LongArrayWritable;

import java.io.IOException;
import java.util.Iterator;

import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.mapred.MapReduceBase;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.Reducer;
import org.apache.hadoop.mapred.Reporter;

public class ArraySumReducer<K> extends	MapReduceBase implements Reducer<K, LongArrayWritable, K,LongArrayWritable> {

	public void reduce(K key, Iterator<LongArrayWritable> values,
			OutputCollector<K, LongArrayWritable> output, Reporter reporter) throws IOException {
		// A fresh accumulator for each key, so sums from earlier keys never carry over.
		LongArrayWritable sum = new LongArrayWritable();
		while(values.hasNext()){
			sum.add(values.next());
		}
		output.collect(key, sum);
	}
	
	 /**
	  * Builds two three-element arrays and adds both into an empty accumulator, without printing
	  * anything.
	  */
	 public static void main(String[] args){
	        LongWritable[] a = {new LongWritable(5), new LongWritable(6), new LongWritable(7)};
	        LongWritable[] b = {new LongWritable(8), new LongWritable(9), new LongWritable(10)};
	        
	        IntWritable[] c = {new IntWritable(8), new IntWritable(9), new IntWritable(10)};

	        LongArrayWritable sum = new LongArrayWritable();
	        LongArrayWritable aa = new LongArrayWritable();
	        aa.set(a);
	        
	        LongArrayWritable bb = new LongArrayWritable();
	        bb.set(b);
	        
	        sum.add(aa);
	        sum.add(bb);
	 }
}
