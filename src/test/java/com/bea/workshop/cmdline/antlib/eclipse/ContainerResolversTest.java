/*
 * Checks which entries mdimport puts on java.classpath for each kind of classpath container, and
 * in what order. A single expected list fixes both what each container contributes and the order
 * of the containers. Text in the log confirms the warnings for entries that cannot be resolved.
 * The second test covers a server runtime whose folder does not exist.
 */
package com.bea.workshop.cmdline.antlib.eclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.cmdline.antlib.AntTestCase;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ContainerResolversTest
	extends AntTestCase
{
	@Test
	public void containersAreResolvedInClasspathOrder()
		throws Exception
	{
		workspace("web", "util");
		project("web");
		// Only "rt" is defined as a server runtime by workspace(), so the runtimeTarget "missing"
		// has no definition in the workspace.
		classpath("web", "src", "src", "output", "bin",
			"con", "org.eclipse.jdt.launching.JRE_CONTAINER/std/jdk6",
			"con", "org.eclipse.jst.server.core.container/org.eclipse.jst.server.core.runtimeTarget/rt",
			"con", "org.eclipse.jst.server.core.container/org.eclipse.jst.server.core.runtimeTarget/missing",
			"con", "org.eclipse.jst.j2ee.internal.web.container",
			"con", "org.eclipse.jst.j2ee.internal.module.container",
			"con", "com.bea.workshop.xmlbeans.lib/version_2_1",
			"con", "org.example.UNKNOWN_CONTAINER");
		write("ws/web/.settings/org.eclipse.wst.common.component", "<project-modules><wb-module deploy-name='web'>"
			+ "<wb-resource deploy-path='/' source-path='/WebContent'/>"
			+ "<wb-resource deploy-path='/WEB-INF/lib' source-path='/lib'/>"
			+ "<wb-resource deploy-path='/WEB-INF/classes' source-path='/src'/>"
			+ "<wb-resource deploy-path='/WEB-INF/classes' source-path='/classes'/>"
			+ "<dependent-module archiveName='util.jar' deploy-path='/WEB-INF/lib' handle='module:/resource/util/util'/>"
			+ "</wb-module></project-modules>");
		// util.jar matches the archiveName of the dependent module below, while missing.jar
		// matches nothing and is expected to be reported in the log.
		write("ws/web/WebContent/META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nClass-Path: util.jar missing.jar\n\n");
		jar("ws/web/WebContent/WEB-INF/lib/b.jar", "");
		write("ws/web/WebContent/WEB-INF/lib/readme.txt", "");
		jar("ws/web/lib/a.jar", "");
		file("ws/web/classes").mkdirs();
		classpath("util", "src", "src", "output", "bin");
		jar("jdk6/jre/lib/rt.jar", "");
		jar("jdk6/jre/lib/ext/e.jar", "");
		file("jdk6/jre/classes").mkdirs();
		jar("runtime/api.jar", "");
		write("runtime/notes.txt", "");

		// workshop.lib.dir names a folder that is never created, yet its xbean_21.jar is expected
		// on the path.
		execute("<property name='workshop.lib.dir' location='wl'/><mdimport workspace='ws/workspace.xml' pjdir='ws/web'/>");

		// The expected order follows the container entries: the JRE's rt.jar, jre/classes and ext
		// jars, then the runtime's api.jar, the web jars and the /classes folder, then util's src
		// and bin, then the XMLBeans jar. The .txt files never appear.
		assertEquals(Arrays.asList(path("jdk6/jre/lib/rt.jar", "jdk6/jre/classes", "jdk6/jre/lib/ext/e.jar",
			"runtime/api.jar", "ws/web/WebContent/WEB-INF/lib/b.jar", "ws/web/lib/a.jar", "ws/web/classes",
			"ws/util/src", "ws/util/bin", "wl/xbean_21.jar").split(File.pathSeparator)), path("java.classpath"));
		assertTrue(log.toString(), log.toString().contains("Manifest classpath entry \"missing.jar\" could not be resolved."));
		assertTrue(log.toString(), log.toString().contains("Could not resolve classpath container org.example.UNKNOWN_CONTAINER"));
	}

	@Test
	public void aServerRuntimeWhoseLocationIsMissingAddsNothing()
		throws Exception
	{
		workspace("web");
		project("web");
		classpath("web", "src", "src", "output", "bin",
			"con", "org.eclipse.jst.server.core.container/org.eclipse.jst.server.core.runtimeTarget/rt");

		mdimport("web", "");

		// The runtime/ folder is never created here, so the list is empty; the project's own src
		// and bin folders do not appear in java.classpath in either test.
		assertEquals(Collections.emptyList(), path("java.classpath"));
	}
}
