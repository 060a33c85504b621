/*
 * A Hadoop job on the old mapred API that reads comma-separated lines and emits each whole line
 * under a key built by SecondarySortTool.makeKey from a tag and the line's second field. The tag
 * is 1 when the first field is "ac" and 2 otherwise. SecondarySortTool supplies the partitioner,
 * sort comparator and grouping comparator, and the reducer concatenates each group's lines into
 * one value.
 */
package display.algo.hadoop.util.sapmle;

import display.algo.hadoop.util.SecondarySortTool;

import java.io.IOException;
import java.util.Iterator;

import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.FileOutputFormat;
import org.apache.hadoop.mapred.JobClient;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.MapReduceBase;
import org.apache.hadoop.mapred.Mapper;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.Reducer;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.util.GenericOptionsParser;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

public class MyTest extends Configured implements Tool{

	public static class MyMapper extends MapReduceBase implements Mapper<LongWritable,Text,BytesWritable,Text>{
		private BytesWritable outValue = new BytesWritable();
		private BytesWritable valTemp = new BytesWritable();
		@Override
		public void map(LongWritable key, Text value,
				OutputCollector<BytesWritable, Text> output, Reporter reporter)
				throws IOException {
			BytesWritable outKey = null;
			// Limit -1 keeps trailing empty fields. A blank line or one with no comma has no line[1]
			// and is skipped.
			String[] line = value.toString().split(",",-1);			
			if(line.length < 2)
				return;
			// The match is exact and case-sensitive, so any other first field, including an empty
			// one, gets tag 2. For example, "ac,42,x" gives makeKey(1, "42") and "bd,42,y" gives
			// makeKey(2, "42").
			if(line[0].equals("ac")){
				outKey = SecondarySortTool.makeKey(1, line[1]);				
			}else{
				outKey = SecondarySortTool.makeKey(2, line[1]);
			}
			// The value is the full input line, with every field kept and not only those after the
			// key.
			output.collect(outKey, value);
		}				
	}
	
	public static class MyReducer extends MapReduceBase implements Reducer<BytesWritable,Text,BytesWritable,Text>{

		@Override
		public void reduce(BytesWritable key, Iterator<Text> values,
				OutputCollector<BytesWritable, Text> output, Reporter reporter)
				throws IOException {
			// Each value is followed by ";", so a group holding "ac,42,x" and then "bd,42,y"
			// produces "ac,42,x;bd,42,y;", trailing separator included. The key handed to reduce
			// is written unchanged.
			Text t = new Text();
			StringBuffer sb = new StringBuffer();			
			while(values.hasNext()){
				sb.append(values.next().toString()).append(";");
			}
			t.set(sb.toString());
			output.collect(key, t);
		}
		
	}

	@Override
	public int run(String[] args) throws Exception {
		JobConf job = new JobConf(getConf());
		job.setMapperClass(MyMapper.class);
		job.setReducerClass(MyReducer.class);
		job.setOutputKeyClass(BytesWritable.class);
		job.setOutputValueClass(Text.class);
		
		job.setMapOutputKeyClass(BytesWritable.class);
		job.setMapOutputValueClass(Text.class);
		
		// These three classes are set together, and the map output key class above must be
		// BytesWritable to match the keys makeKey returns.
		job.setPartitionerClass(SecondarySortTool.KeyPartitioner.class);
		job.setOutputValueGroupingComparator(SecondarySortTool.GroupingComparator.class);
		job.setOutputKeyComparatorClass(SecondarySortTool.Comparator.class);		
		// Two remaining arguments, when given, are the input and output paths.
		if(args.length > 1){
			FileInputFormat.setInputPaths(job, args[0]);
			FileOutputFormat.setOutputPath(job, new Path(args[1]));
		}
		// runJob blocks until the job ends and throws an IOException if it fails, so reaching the
		// return means success.
		JobClient.runJob(job);
		return 0;
	}
	
	public static void main(String[] args) throws Exception {
		JobConf conf = new JobConf(MyTest.class);
		// Generic Hadoop options are applied to conf, and only the remaining arguments go on to
		// run.
		String[] toolArgs = new GenericOptionsParser(conf, args).getRemainingArgs();
		int res = ToolRunner.run(conf, new MyTest(), toolArgs);
		System.exit(res);
	}
}
