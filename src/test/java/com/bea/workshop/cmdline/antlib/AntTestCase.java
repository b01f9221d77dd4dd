/*
 * Gives test subclasses helpers that write plain files, manifest-only jars and Eclipse workspace
 * metadata into a per-test temporary folder, then run task XML in a freshly configured Ant project
 * and read back its properties and path references. The build file that execute writes sets
 * WS_ROOT to the temporary folder, so every "%WS_ROOT%/..." location that workspace writes points
 * inside that folder. Files must be written before execute runs. The property and path(refid)
 * helpers read the project of the latest execute, so they only work after one.
 */
package com.bea.workshop.cmdline.antlib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.types.Path;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the tasks in real Ant, loaded as users load them, on files written into
 * a temporary folder.
 */
public abstract class AntTestCase
{
	/**
	 * JUnit creates a new folder before each test and deletes it afterwards; the field must be
	 * public for the rule to apply.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Stays null until execute runs, and each execute replaces it with a new project.
	 */
	protected Project project;

	/**
	 * Collects the output of every execute within one test, warnings and errors only, so tests
	 * look for messages in it with contains.
	 */
	protected final ByteArrayOutputStream log = new ByteArrayOutputStream();

	protected File file(final String path)
	{
		return new File(tmp.getRoot(), path);
	}

	protected File write(final String path, final String text)
		throws IOException
	{
		final File f = file(path);
		// Creating the parent folders lets callers write nested paths such as "ws/web/.classpath"
		// directly; Files.write replaces any earlier content of the file.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	// manifest: the main attributes, such as "Implementation-Version: 1.0\n"
	protected File jar(final String path, final String manifest)
		throws IOException
	{
		final File f = file(path);
		f.getParentFile().mkdirs();
		// Each caller line must end in "\n", and the extra "\n" ends the main section;
		// jar("b.jar", "") therefore gives a manifest whose only attribute is Manifest-Version.
		final String mf = "Manifest-Version: 1.0\n" + manifest + "\n";
		// Closing right away leaves a jar that holds nothing but its manifest.
		new JarOutputStream(new FileOutputStream(f), new Manifest(
			new ByteArrayInputStream(mf.getBytes(StandardCharsets.UTF_8)))).close();
		return f;
	}

	/**
	 * Runs the tasks in a build file whose basedir is the temporary folder.
	 */
	protected Project execute(final String tasks)
		throws IOException
	{
		// The build file is rewritten on every call; location='.' resolves against the basedir,
		// which is why setBaseDir must run before configureProject.
		final File buildFile = write("build.xml", "<project>"
			+ "<taskdef resource='com/bea/workshop/cmdline/antlib/antlib.xml'/>"
			+ "<property name='WS_ROOT' location='.'/>"
			+ "<target name='t'>" + tasks + "</target></project>");
		project = new Project();
		final DefaultLogger logger = new DefaultLogger();
		final PrintStream out = new PrintStream(log, true);
		logger.setOutputPrintStream(out);
		logger.setErrorPrintStream(out);
		// Below-warning messages are dropped, so log only shows the warnings and errors that tests
		// look for.
		logger.setMessageOutputLevel(Project.MSG_WARN);
		project.addBuildListener(logger);
		project.init();
		project.setBaseDir(tmp.getRoot());
		ProjectHelper.configureProject(project, buildFile);
		// A failing task throws BuildException out of here, and tests catch it to check its
		// message.
		project.executeTarget("t");
		return project;
	}

	protected String property(final String name)
	{
		return project.getProperty(name);
	}

	/**
	 * Fails with an exception if refid names no reference or names one that is not an Ant Path.
	 */
	protected List<String> path(final String refid)
	{
		return Arrays.asList(((Path) project.getReference(refid)).list());
	}

	/**
	 * Builds the platform form of a path for comparison: for example, path("a", "b") gives root/a,
	 * the separator, root/b, because substring(1) drops the leading separator. Passing no files
	 * throws, since substring(1) is then taken on an empty string.
	 */
	protected String path(final String... files)
	{
		final StringBuilder buf = new StringBuilder();
		for (final String f : files) {
			buf.append(File.pathSeparator).append(file(f).getPath());
		}
		return buf.substring(1);
	}

	/**
	 * Writes an exported workspace, ws/workspace.xml, with the projects under
	 * ws/, written with the path variable WS_ROOT: the default JDK at jdk/, the
	 * JDK "std/jdk6" at jdk6/, the classpath variable VARS at vars/ and the
	 * server runtime "rt" at runtime/.
	 */
	protected void workspace(final String... pjnames)
		throws IOException
	{
		final StringBuilder xml = new StringBuilder("<node name='workspace'><node name='projects'>");
		for (final String pjname : pjnames) {
			xml.append(node(pjname, "location", "%WS_ROOT%/ws/" + pjname));
		}
		xml.append("</node><node name='vm-locations'><attribute name='defaultVM' value='%WS_ROOT%/jdk'/>");
		xml.append(node("std/jdk6", "location", "%WS_ROOT%/jdk6"));
		xml.append("</node><node name='classpath-vars'>").append(node("VARS", "value", "%WS_ROOT%/vars"));
		xml.append("</node><node name='server-runtimes'>").append(node("rt", "location", "%WS_ROOT%/runtime"));
		write("ws/workspace.xml", xml.append("</node></node>").toString());
		// Only jdk/ is created here; the jdk6/, vars/ and runtime/ folders exist only if a test
		// creates them.
		file("jdk").mkdirs();
	}

	/**
	 * Names and values are inserted without escaping, so they must not contain a quote or '<'.
	 */
	private static String node(final String name, final String attribute, final String value)
	{
		return "<node name='" + name + "'><attribute name='" + attribute + "' value='" + value + "'/></node>";
	}

	/**
	 * Writes ws/pjname/.project naming the referenced projects.
	 */
	protected void project(final String pjname, final String... referenced)
		throws IOException
	{
		final StringBuilder xml = new StringBuilder("<projectDescription><name>" + pjname + "</name><projects>");
		for (final String ref : referenced) {
			xml.append("<project>").append(ref).append("</project>");
		}
		write("ws/" + pjname + "/.project", xml.append("</projects></projectDescription>").toString());
	}

	/**
	 * Writes ws/pjname/.classpath with the entries: kind, path, kind, path...
	 */
	protected void classpath(final String pjname, final String... entries)
		throws IOException
	{
		final StringBuilder xml = new StringBuilder("<classpath>");
		// Entries are read in pairs, as in classpath("web", "src", "src", "output", "bin"); an odd
		// count throws at entries[i + 1].
		for (int i = 0; i < entries.length; i += 2) {
			xml.append("<classpathentry kind='" + entries[i] + "' path='" + entries[i + 1] + "'/>");
		}
		write("ws/" + pjname + "/.classpath", xml.append("</classpath>").toString());
	}

	protected Project mdimport(final String pjname, final String options)
		throws IOException
	{
		// The options are raw nested XML, "" for none, and the paths are relative to the temporary
		// folder.
		return execute("<mdimport workspace='ws/workspace.xml' pjdir='ws/" + pjname + "'>" + options + "</mdimport>");
	}
}
