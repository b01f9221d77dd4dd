/*
 * Checks the resolve task, which maps a virtual deploy path to the physical file behind it and
 * stores that file in a property. The links come either from an mdimport run in the same build or
 * from resource.N.path and resource.N.prefix properties set directly. The cases cover merged
 * folders, a path with no file, and two files linked onto one path.
 */
package com.bea.workshop.cmdline.antlib.eclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bea.workshop.cmdline.antlib.AntTestCase;

import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.junit.Test;

public class ResolveTaskTest
	extends AntTestCase
{
	// links: source folder, virtual path, ...
	private String resolve(final String path, final String... links)
		throws IOException
	{
		final StringBuilder tasks = new StringBuilder();
		for (int i = 0; i < links.length; i += 2) {
			// Links are numbered from 1 as mdimport numbers them; location makes each source
			// absolute against the temporary folder, and the prefix "" links a folder at the root.
			tasks.append("<property name='resource." + (i / 2 + 1) + ".path' location='" + links[i] + "'/>");
			tasks.append("<property name='resource." + (i / 2 + 1) + ".prefix' value='" + links[i + 1] + "'/>");
		}
		execute(tasks + "<resolve path='" + path + "' property='resolved'/>");
		return property("resolved");
	}

	@Test
	public void resolveADeployPathOfAnImportedProject()
		throws Exception
	{
		workspace("web");
		project("web");
		write("ws/web/.settings/org.eclipse.wst.common.component", "<project-modules><wb-module deploy-name='web'>"
			+ "<wb-resource deploy-path='/' source-path='/WebContent'/></wb-module></project-modules>");
		write("ws/web/WebContent/WEB-INF/web.xml", "<web-app/>");

		// resolve runs in the same build as mdimport, so it sees the resource properties that the
		// import set.
		execute("<mdimport workspace='ws/workspace.xml' pjdir='ws/web'/><resolve path='WEB-INF/web.xml' property='web.xml'/>");

		assertEquals(file("ws/web/WebContent/WEB-INF/web.xml").getPath(), property("web.xml"));
	}

	@Test
	public void foldersLinkedOntoOnePathAreMerged()
		throws Exception
	{
		write("WebContent/WEB-INF/web.xml", "");
		write("build/classes/a/A.class", "");
		write("build/classes/log4j.properties", "");
		write("src/b/B.java", "");
		write("src/log4j.properties", "");
		final String[] links = { "WebContent", "", "build/classes", "WEB-INF/classes", "src", "WEB-INF/classes" };

		// Only src holds b/B.java, so the merge finds it there even though build/classes is linked
		// first onto the same path.
		assertEquals(file("src/b/B.java").getPath(), resolve("WEB-INF/classes/b/B.java", links));
		// Both folders hold log4j.properties, and the first-linked build/classes is expected to
		// win.
		assertEquals(file("build/classes/log4j.properties").getPath(), resolve("WEB-INF/classes/log4j.properties", links));
		assertEquals(file("build/classes").getPath(), resolve("WEB-INF/classes", links));
		// No linked folder holds c/C.class, so the property stays unset.
		assertEquals(null, resolve("WEB-INF/classes/c/C.class", links));
	}

	@Test
	public void twoFilesAtOneVirtualPathConflict()
		throws Exception
	{
		write("a/log4j.properties", "");
		write("b/log4j.properties", "");
		try {
			// Both files are linked at the same virtual path, so the run is expected to fail
			// before WEB-INF/web.xml is looked up at all.
			resolve("WEB-INF/web.xml", "a/log4j.properties", "WEB-INF/classes/log4j.properties",
				"b/log4j.properties", "WEB-INF/classes/log4j.properties");
			fail();
		} catch (final BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("WEB-INF/classes/log4j.properties"));
		}
	}
}
