package com.bea.workshop.cmdline.antlib.eclipse;

import static org.junit.Assert.assertEquals;

import com.bea.workshop.cmdline.antlib.eclipse.java.NativeJavaWorkspaceMetadata;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NativeWorkspaceMetadataTest
{
	static final byte[] BEGIN_CHUNK = { 64, -79, -117, -127, 35, -68, 0, 20, 26, 37, -106, -25, -93, -109, -66, 30 };

	static final byte[] END_CHUNK = { -64, 88, -5, -13, 35, -68, 0, 20, 26, 81, -13, -116, 123, -69, 119, -58 };

	static final String SETTINGS_DIR = ".metadata/.plugins/org.eclipse.core.runtime/.settings/";

	static final String PROJECTS_DIR = ".metadata/.plugins/org.eclipse.core.resources/.projects/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static File write(final File f, final String text)
		throws IOException
	{
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	static byte[] utf(final String s)
		throws IOException
	{
		final ByteArrayOutputStream buf = new ByteArrayOutputStream();
		new DataOutputStream(buf).writeUTF(s);
		return buf.toByteArray();
	}

	// Writes the .location file of a project whose folder lies outside the workspace
	static void writeLocation(final File wsdir, final String pjname, final String location)
		throws IOException
	{
		final File f = new File(wsdir, PROJECTS_DIR + pjname + "/.location");
		f.getParentFile().mkdirs();
		final OutputStream out = new FileOutputStream(f);
		out.write(BEGIN_CHUNK);
		out.write(utf(location));
		out.write(END_CHUNK);
		out.close();
	}

	@Test
	public void locationIsReadFromTheLastCompleteChunk()
		throws Exception
	{
		final File wsdir = tmp.newFolder("ws");
		writeLocation(wsdir, "util", "/old/util");
		final File f = new File(wsdir, PROJECTS_DIR + "util/.location");
		final OutputStream out = new FileOutputStream(f, true);
		out.write(BEGIN_CHUNK);
		out.write(utf("/new/util"));
		out.write(END_CHUNK);
		out.write(BEGIN_CHUNK);
		out.write(utf("/partly/written"));
		out.close();
		new File(wsdir, PROJECTS_DIR + "web").mkdirs();

		final NativeWorkspaceMetadata wsmd = new NativeWorkspaceMetadata(wsdir);

		assertEquals(new File("/new/util"), wsmd.getProjectDirectory("util"));
		assertEquals(new File(wsdir, "web"), wsmd.getProjectDirectory("web"));
	}

	@Test
	public void preferencesAreReadWithPropertiesEscapes()
		throws Exception
	{
		final File wsdir = tmp.newFolder("ws");
		write(new File(wsdir, SETTINGS_DIR + "org.eclipse.jdt.launching.prefs"),
			"org.eclipse.jdt.launching.PREF_VM_XML=<?xml version\\=\"1.0\"?>\\n<vmSettings defaultVM\\=\"3,std,jdk\">"
				+ "<vmType id\\=\"std\"><vm id\\=\"jdk\" name\\=\"jdk5\" path\\=\"C\\:\\\\jdk150\"/></vmType></vmSettings>\n");
		write(new File(wsdir, SETTINGS_DIR + "org.eclipse.jdt.core.prefs"),
			"org.eclipse.jdt.core.classpathVariable.BEA_HOME=C\\:\\\\bea\n");

		final NativeJavaWorkspaceMetadata jwsmd = new NativeJavaWorkspaceMetadata(new NativeWorkspaceMetadata(wsdir));

		assertEquals("C:\\jdk150", jwsmd.getDefaultVMLocation().getPath());
		assertEquals("C:\\jdk150", jwsmd.getVMLocation("std", "jdk5").getPath());
		assertEquals("C:\\bea", jwsmd.resolveClasspathVariable("BEA_HOME").getPath());
	}
}
