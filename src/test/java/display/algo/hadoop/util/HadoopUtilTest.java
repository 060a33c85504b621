/*
 * Tests HadoopUtil against the local file system inside a temporary folder. It covers plain,
 * recursive and filtered deletes, and opening a per-task side file from the task settings. It also
 * covers writing a finished local job's counters next to its output directory.
 */
package display.algo.hadoop.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapred.JobClient;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RunningJob;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HadoopUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final FileSystem fs;

	public HadoopUtilTest() throws IOException {
		fs = FileSystem.getLocal(new Configuration());
	}

	/**
	 * Creates parent folders and writes the file's own name as its content, returning a file-URI
	 * Path.
	 */
	private Path file(String name) throws IOException {
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), name.getBytes(StandardCharsets.UTF_8));
		return new Path(f.toURI());
	}

	@Test
	public void deletesFileAndDirectoryOnlyWhenRecursive() throws IOException {
		Path f = file("a.txt");
		HadoopUtil.delete(f, fs, false);
		assertFalse(fs.exists(f));

		Path dir = file("dir/b.txt").getParent();
		try {
			// A non-recursive delete of a directory must throw IOException and leave the directory
			// in place.
			HadoopUtil.delete(dir, fs, false);
			fail("a directory needs recursive");
		} catch (IOException e) {
			assertTrue(fs.exists(dir));
		}
		HadoopUtil.delete(dir, fs, true);
		assertFalse(fs.exists(dir));
	}

	@Test
	public void deletesWhatTheFilterAccepts() throws IOException {
		Path txt = file("dir/a.txt");
		Path log = file("dir/b.log");
		// Only children the filter accepts are removed, so the .log file stays.
		HadoopUtil.delete(txt.getParent(), p -> p.getName().endsWith(".txt"), fs, false);
		assertFalse(fs.exists(txt));
		assertTrue(fs.exists(log));
	}

	@Test
	public void opensReduceTaskFileAndReplacesIt() throws IOException {
		Configuration conf = new Configuration();
		conf.set("mapred.work.output.dir", tmp.getRoot().toString());
		// The reduce attempt id gives the file name 000003_0 plus the suffix, placed in the work
		// output dir.
		conf.set("mapred.task.id", "attempt_1_0001_r_000003_0");
		for (String text : new String[] {"first", "second"}) {
			DataOutputStream out = HadoopUtil.openOutputStream(conf, ".extra");
			out.writeBytes(text);
			out.close();
		}
		// The second open replaces the first file's bytes rather than appending, so only "second"
		// remains.
		assertEquals("second", new String(Files.readAllBytes(new File(tmp.getRoot(), "000003_0.extra").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void writesCountersOfJob() throws IOException {
		JobConf job = new JobConf();
		job.set("mapred.input.dir", file("in/x.txt").getParent().toString());
		job.set("mapred.output.dir", new File(tmp.getRoot(), "out").toString());
		// The input is one file whose single line is its own name, so the job reads exactly one
		// record.
		RunningJob running = JobClient.runJob(job);
		HadoopUtil.writeReporter(job, running);
		// The report sits beside the output directory as "out.reporter", read as UTF-16BE with one
		// "name<TAB>value" line per counter.
		byte[] report = Files.readAllBytes(new File(tmp.getRoot(), "out.reporter").toPath());
		assertTrue(new String(report, StandardCharsets.UTF_16BE).contains("Map input records\t1\n"));
	}
}
