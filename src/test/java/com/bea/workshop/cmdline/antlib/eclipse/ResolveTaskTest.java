package com.bea.workshop.cmdline.antlib.eclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResolveTaskTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file(final String path)
		throws IOException
	{
		final File f = new File(tmp.getRoot(), path);
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	// links: source folder, virtual path, ...
	private String resolve(final String path, final String... links)
	{
		final Project antproj = new Project();
		antproj.init();
		for (int i = 0; i < links.length; i += 2) {
			antproj.setProperty("resource." + (i / 2 + 1) + ".path", new File(tmp.getRoot(), links[i]).getPath());
			antproj.setProperty("resource." + (i / 2 + 1) + ".prefix", links[i + 1]);
		}
		final ResolveTask task = new ResolveTask();
		task.setProject(antproj);
		task.setPath(path);
		task.setProperty("resolved");
		task.execute();
		return antproj.getProperty("resolved");
	}

	@Test
	public void foldersLinkedOntoOnePathAreMerged()
		throws Exception
	{
		file("WebContent/WEB-INF/web.xml");
		final File classes = file("build/classes/a/A.class").getParentFile().getParentFile();
		final File generated = file("gen/b/B.class");
		final String[] links = { "WebContent", "", "build/classes", "WEB-INF/classes", "gen", "WEB-INF/classes" };

		assertEquals(generated.getPath(), resolve("WEB-INF/classes/b/B.class", links));
		assertEquals(classes.getPath(), resolve("WEB-INF/classes", links));
		assertEquals(null, resolve("WEB-INF/classes/c/C.class", links));
	}

	@Test
	public void twoFilesAtOneVirtualPathConflict()
		throws Exception
	{
		file("WebContent/WEB-INF/classes/log4j.properties");
		file("src/log4j.properties");
		try {
			resolve("WEB-INF/web.xml", "WebContent", "", "src", "WEB-INF/classes");
			fail();
		} catch (final BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("WEB-INF/classes/log4j.properties"));
		}
	}
}
