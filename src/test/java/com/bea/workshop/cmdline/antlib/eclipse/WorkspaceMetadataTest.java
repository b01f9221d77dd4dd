/*
 * Exercises the mdimport Ant task and NativeWorkspaceMetadata on Eclipse workspaces. The native
 * case uses a .metadata tree with preference files and .location files, and the exported case uses
 * workspace descriptions. writeLocation builds .location files as a series of framed chunks,
 * optionally leaving the last one unterminated. The tests then check the Ant properties and paths
 * the task sets, and which .location chunk wins. They also check that a folder without metadata,
 * or an unset classpath variable, fails the build.
 */
package com.bea.workshop.cmdline.antlib.eclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bea.workshop.cmdline.antlib.AntTestCase;
import com.bea.workshop.cmdline.antlib.eclipse.java.NativeJavaWorkspaceMetadata;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.tools.ant.BuildException;
import org.junit.Test;

public class WorkspaceMetadataTest
	extends AntTestCase
{
	/**
	 * Byte markers written before and after each location payload; the tests depend only on them
	 * framing each record.
	 */
	private static final byte[] BEGIN_CHUNK = { 64, -79, -117, -127, 35, -68, 0, 20, 26, 37, -106, -25, -93, -109, -66,
		30 };

	private static final byte[] END_CHUNK = { -64, 88, -5, -13, 35, -68, 0, 20, 26, 81, -13, -116, 123, -69, 119, -58 };

	private static final String SETTINGS_DIR = "ws/.metadata/.plugins/org.eclipse.core.runtime/.settings/";

	private static final String PROJECTS_DIR = "ws/.metadata/.plugins/org.eclipse.core.resources/.projects/";

	// Writes the chunks of a .location file, the last one cut short when complete is false
	private void writeLocation(final String pjname, final boolean complete, final String... locations)
		throws IOException
	{
		final File f = file(PROJECTS_DIR + pjname + "/.location");
		f.getParentFile().mkdirs();
		final OutputStream out = new FileOutputStream(f);
		for (final String location : locations) {
			final ByteArrayOutputStream data = new ByteArrayOutputStream();
			// DataOutputStream.writeUTF prefixes the string with a two-byte length, so each
			// payload carries its own size.
			new DataOutputStream(data).writeUTF(location);
			out.write(BEGIN_CHUNK);
			out.write(data.toByteArray());
			out.write(END_CHUNK);
		}
		out.close();
		// Cutting END_CHUNK.length bytes off the end removes exactly the closing marker of the
		// last location, leaving a partly written final record.
		if (!complete) {
			final byte[] bytes = Files.readAllBytes(f.toPath());
			Files.write(f.toPath(), Arrays.copyOf(bytes, bytes.length - END_CHUNK.length));
		}
	}

	@Test
	public void mdimportOnANativeWorkspaceFolder()
		throws Exception
	{
		final File util = file("other place/util");
		// util lies outside the workspace, so its directory can come only from the .location file,
		// stored as "URI//" followed by the file URI.
		writeLocation("util", true, "URI//" + util.toURI());
		// web gets a projects folder but no .location file, so its directory defaults to ws/web.
		file(PROJECTS_DIR + "web").mkdirs();
		project("web", "util");
		// Entries are kind/path pairs: a VARS variable entry, the JRE container, and a server
		// runtime container naming runtime rt.
		classpath("web", "var", "VARS/a.jar", "con", "org.eclipse.jdt.launching.JRE_CONTAINER", "con",
			"org.eclipse.jst.server.core.container/org.eclipse.jst.server.core.runtimeTarget/rt");
		jar("jdk/jre/lib/rt.jar", "");
		jar("runtime/api.jar", "");
		// The default VM points at the jdk folder, whose jre/lib/rt.jar made above is what the JRE
		// container resolves to; values are escaped as in properties files.
		write(SETTINGS_DIR + "org.eclipse.jdt.launching.prefs", "org.eclipse.jdt.launching.PREF_VM_XML="
			+ "<?xml version\\=\"1.0\"?>\\n<vmSettings defaultVM\\=\"3,std,1\"><vmType id\\=\"std\">"
			+ "<vm id\\=\"1\" name\\=\"jdk\" path\\=\"" + file("jdk") + "\"/></vmType></vmSettings>\n");
		// VARS points at the vars folder, so VARS/a.jar becomes vars/a.jar; BEA is written with
		// escaped colon and backslashes to test unescaping below.
		write(SETTINGS_DIR + "org.eclipse.jdt.core.prefs", "org.eclipse.jdt.core.classpathVariable.VARS="
			+ file("vars") + "\norg.eclipse.jdt.core.classpathVariable.BEA=C\\:\\\\bea\n");
		// Runtime rt is located at the runtime folder, which supplies runtime/api.jar to the
		// container entry.
		write(SETTINGS_DIR + "org.eclipse.wst.server.core.prefs", "runtimes=<?xml version\\=\"1.0\"?>"
			+ "<runtimes><runtime id\\=\"rt\" runtime-type-id\\=\"wls\" location\\=\"" + file("runtime") + "\"/></runtimes>\n");

		execute("<mdimport workspace='ws' pjdir='ws/web'/>");

		assertEquals(util.getPath(), property("referenced.project.1.dir"));
		assertEquals(file("ws").getPath(), property("workspace.dir"));
		// A native workspace yields the regex ^$, which matches only an empty string; the exported
		// workspace below yields WS_ROOT instead.
		assertEquals("^$", property("path.vars.regex"));
		// The classpath keeps entry order: variable entry, then JRE jar, then runtime jar.
		assertEquals(Arrays.asList(path("vars/a.jar", "jdk/jre/lib/rt.jar", "runtime/api.jar").split(File.pathSeparator)),
			path("java.classpath"));
		// Preferences are read with the escapes of properties files
		final NativeJavaWorkspaceMetadata jwsmd = new NativeJavaWorkspaceMetadata(new NativeWorkspaceMetadata(file("ws")));
		// The stored text C\:\\bea unescapes to C:\bea.
		assertEquals("C:\\bea", jwsmd.resolveClasspathVariable("BEA").getPath());
	}

	@Test
	public void locationIsReadFromTheLastCompleteChunk()
		throws Exception
	{
		// Three locations are written, with the last left without its end marker.
		writeLocation("util", false, "/old/util", "/new/util", "/partly/written");
		file(PROJECTS_DIR + "web").mkdirs();

		final NativeWorkspaceMetadata wsmd = new NativeWorkspaceMetadata(file("ws"));

		// /partly/written is incomplete, so the last complete chunk, /new/util, wins over the
		// earlier /old/util.
		assertEquals(new File("/new/util"), wsmd.getProjectDirectory("util"));
		assertEquals(file("ws/web"), wsmd.getProjectDirectory("web"));
	}

	@Test
	public void mdimportOnAnExportedWorkspaceWithAPathVariable()
		throws Exception
	{
		// Here the workspace is an exported description rather than a .metadata folder, and util
		// resolves to ws/util.
		workspace("web", "util");
		project("web", "util");
		classpath("web", "var", "VARS/a.jar", "con", "org.eclipse.jdt.launching.JRE_CONTAINER");
		jar("jdk/jre/lib/rt.jar", "");

		mdimport("web", "");

		assertEquals(file("ws/util").getPath(), property("referenced.project.1.dir"));
		assertEquals(file("ws").getPath(), property("workspace.dir"));
		assertEquals("WS_ROOT", property("path.vars.regex"));
		assertEquals(Arrays.asList(path("vars/a.jar", "jdk/jre/lib/rt.jar").split(File.pathSeparator)),
			path("java.classpath"));
	}

	@Test
	public void workspaceFolderWithoutMetadataIsRejected()
		throws Exception
	{
		// Only the project folder exists, with no workspace metadata under ws, so the task must
		// reject the workspace.
		file("ws/web").mkdirs();
		try {
			execute("<mdimport workspace='ws' pjdir='ws/web'/>");
			fail();
		} catch (final BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Specified workspace directory"));
		}
	}

	@Test
	public void unsetClasspathVariableFailsTheImport()
		throws Exception
	{
		workspace("web");
		project("web");
		// NOT_SET is never defined, so this variable entry cannot be resolved.
		classpath("web", "var", "NOT_SET/a.jar");
		try {
			mdimport("web", "");
			fail();
		} catch (final BuildException e) {
			// The build error is generic; the unresolved entry is reported only in the log,
			// checked next.
			assertEquals("Metadata import failed!", e.getMessage());
		}
		assertTrue(log.toString(), log.toString().contains("Could not resolve classpath variable entry NOT_SET/a.jar"));
	}
}
