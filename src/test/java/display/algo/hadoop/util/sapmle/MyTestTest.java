/*
 * Runs the MyTest tool end to end on local text files and checks its single reducer output. Rows
 * are comma-separated with the second field as the key, and each output line joins a key's rows,
 * each followed by ";". The row starting "ac" must come first within its key.
 */
package display.algo.hadoop.util.sapmle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.util.GenericOptionsParser;
import org.apache.hadoop.util.ToolRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MyTestTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs MyTest as its main does, minus System.exit, and reads the job's output lines. */
	private static List<String> runAsMain(File out, String... args) throws Exception {
		JobConf conf = new JobConf(MyTest.class);
		// GenericOptionsParser moves -D settings into conf and hands only the remaining arguments
		// to the tool.
		String[] toolArgs = new GenericOptionsParser(conf, args).getRemainingArgs();
		assertEquals(0, ToolRunner.run(conf, new MyTest(), toolArgs));
		// Reading only part-00000 relies on the job writing its output to that one file.
		return Files.readAllLines(new File(out, "part-00000").toPath());
	}

	@Test
	public void runsSecondarySortJobWithAcRowsFirst() throws Exception {
		File in = tmp.newFolder("in");
		Files.write(new File(in, "a.txt").toPath(), "zz,k1,w\n\nnocomma\nac,k2,z\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(in, "b.txt").toPath(), "bd,k1,y\nac,k,q\nac,k1,x\n".getBytes(StandardCharsets.UTF_8));
		File out = new File(tmp.getRoot(), "out");
		List<String> lines = runAsMain(out, "-D", "mapred.input.dir=" + in, "-D", "mapred.output.dir=" + out);
		// The blank line and the comma-less line yield no output, leaving the keys k, k1 and k2.
		assertEquals(3, lines.size());
		// Lines come out in natural-key order, k before k1 before k2.
		assertTrue(lines.get(0).endsWith("\tac,k,q;"));
		String k1 = lines.get(1).split("\t")[1];
		assertTrue(k1, k1.startsWith("ac,k1,x;"));
		// Three rows of 8 characters each ("ac,k1,x;") total 24, so no other row is present; the
		// order after the ac row isn't fixed.
		assertTrue(k1, k1.contains("bd,k1,y;") && k1.contains("zz,k1,w;") && k1.length() == 24);
		assertTrue(lines.get(2).endsWith("\tac,k2,z;"));
	}

	@Test
	public void takesInputAndOutputPathsAsArguments() throws Exception {
		File in = tmp.newFolder("in");
		Files.write(new File(in, "a.txt").toPath(), "ac,k,q\n".getBytes(StandardCharsets.UTF_8));
		File out = new File(tmp.getRoot(), "out");
		// Plain positional arguments serve as the input and output directories when no -D settings
		// are given.
		List<String> lines = runAsMain(out, in.toString(), out.toString());
		assertEquals(1, lines.size());
		assertTrue(lines.get(0).endsWith("\tac,k,q;"));
	}
}
