/*
 * File-system helpers for old-API MapReduce jobs: opening an extra per-task output file, deleting
 * paths by way of the trash, and writing a job's counters to a text file beside its output.
 * openOutputStream and writeReporter both remove an existing target through delete before creating
 * it. delete falls back to a direct recursive delete only when the path could not be moved to the
 * trash.
 */
package display.algo.hadoop.util;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.PathFilter;
import org.apache.hadoop.fs.Trash;
import org.apache.hadoop.mapred.Counters;
import org.apache.hadoop.mapred.RunningJob;

public class HadoopUtil {
	/**
	 * for mapreduce output format, to output extra files.
	 */
	public static DataOutputStream openOutputStream(Configuration job, String suffix) throws IOException {
		String workDir = job.get("mapred.work.output.dir");
		String taskId = job.get("mapred.task.id");
		// For a reduce task id, the text after "_r_" is kept, so an id ending in "_r_000003_0"
		// names the file "000003_0" plus the suffix; any other id is used whole.
		int index = taskId.indexOf("_r_");
		if (index > 0) {
			taskId = taskId.substring(index + 3);
			index = taskId.indexOf("_");
		}
		String fileName = workDir + "/" + taskId + suffix;
		FileSystem fs = FileSystem.get(job);
		Path file = new Path(fileName);
		if (fs.exists(file)) {
			delete(file, fs, true);
		}
		FSDataOutputStream out = fs.create(file);
		return new DataOutputStream(out);
	}

	public static void delete(Path path, FileSystem fs, boolean recursive) throws IOException {
		// A directory is removed only when recursive is true; getFileStatus also fails here if the
		// path does not exist.
		if (fs.getFileStatus(path).isDir() && !recursive)
			throw new IOException("Cannot remove directory \"" + path + "\", use -rmr instead");
		Trash trashTmp = new Trash(fs.getConf());
		if (trashTmp.moveToTrash(path))
			return;
		// Reached when moveToTrash returns false; a failed delete reports a missing path
		// separately from other failures.
		if (!fs.delete(path, true)) {
			if (!fs.exists(path))
				throw new FileNotFoundException("cannot remove " + path + ": No such file or directory.");
			throw new IOException("Delete failed " + path);
		}
	}

	public static void delete(Path dir, PathFilter filter, FileSystem fs, boolean recursive) throws IOException {
		FileStatus[] status = fs.listStatus(dir, filter);
		for (int i = 0; i < status.length; ++i)
			delete(status[i].getPath(), fs, recursive);
	}

	public static void writeReporter(Configuration conf, RunningJob runningJob) throws IOException {
		FileSystem fs = FileSystem.get(conf);
		// A sibling of the output directory, named by appending ".reporter" to its path.
		Path output = new Path(conf.get("mapred.output.dir") + ".reporter");
		if (fs.exists(output))
			delete(output, fs, false);
		FSDataOutputStream stream = fs.create(output);
		Counters counters = runningJob.getCounters();
		for (Iterator<Counters.Group> it = counters.iterator(); it.hasNext();) {
			Counters.Group g = it.next();
			for (Iterator<Counters.Counter> cit = g.iterator(); cit.hasNext();) {
				Counters.Counter c = cit.next();
				// One line per counter, with name and value separated by a tab; writeChars writes
				// each char as two bytes, so the file is UTF-16 rather than single-byte text.
				stream.writeChars(String.format("%s\t%d\n", c.getDisplayName(), c.getCounter()));
			}
		}
		stream.close();
	}

}
