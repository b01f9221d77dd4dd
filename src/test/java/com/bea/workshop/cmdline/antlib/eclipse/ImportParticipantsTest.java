/*
 * Runs mdimport on small generated workspaces and checks the properties and paths it sets for
 * project references, Java source folders, component resources, EAR build order, XMLBeans and
 * annotation processing. Each test writes only the metadata files for the part it covers, imports
 * one project, and compares the results. Numbered properties follow two schemes here: java.src.N
 * and xbean.src.N count from 0, while referenced.*, resource.*, referenced.component.* and
 * build.order.* count from 1.
 */
package com.bea.workshop.cmdline.antlib.eclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bea.workshop.cmdline.antlib.AntTestCase;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.junit.Test;

public class ImportParticipantsTest
	extends AntTestCase
{
	/**
	 * Appended to "ws/" plus a project name to place the component file in that project's
	 * settings.
	 */
	private static final String COMPONENT_FILE = "/.settings/org.eclipse.wst.common.component";

	private static final String FACETS_FILE = "/.settings/org.eclipse.wst.common.project.facet.core.xml";

	/**
	 * The temporary root is absolute, so this gives the absolute form that the imported properties
	 * are expected to hold.
	 */
	private String dir(final String path)
	{
		return file(path).getPath();
	}

	@Test
	public void basicAndJavaParticipants()
		throws Exception
	{
		workspace("web", "util");
		project("web", "util");
		// The '|'-separated including and excluding patterns are expected to come back
		// comma-separated, and bin2 replaces the default output for src only; gen keeps bin.
		write("ws/web/.classpath", "<classpath>"
			+ "<classpathentry kind='src' path='src' including='**/*.java|**/*.xml' excluding='**/Test*' output='bin2'/>"
			+ "<classpathentry kind='src' path='gen'/>"
			+ "<classpathentry kind='src' path='/util'/>"
			+ "<classpathentry kind='lib' path='lib/a.jar'/>"
			+ "<classpathentry kind='lib' path='/util/lib/u.jar'/>"
			+ "<classpathentry kind='output' path='bin'/></classpath>");
		write("ws/util/.classpath", "<classpath><classpathentry kind='src' path='src'/>"
			+ "<classpathentry kind='lib' path='lib/x.jar' exported='true'/>"
			+ "<classpathentry kind='lib' path='lib/hidden.jar'/>"
			+ "<classpathentry kind='output' path='bin'/></classpath>");
		jar("ws/util/lib/u.jar", "");

		mdimport("web", "");

		assertEquals("web", property("project.name"));
		assertEquals("util", property("referenced.project.1.name"));
		assertEquals(dir("ws/web/src"), property("java.src.0.dir"));
		assertEquals("**/*.java,**/*.xml", property("java.src.0.include"));
		assertEquals("**/Test*", property("java.src.0.exclude"));
		assertEquals(dir("ws/web/bin2"), property("java.src.0.output"));
		assertEquals("gen", property("java.src.1.relative"));
		assertEquals("**/*.*", property("java.src.1.include"));
		assertEquals(dir("ws/web/bin"), property("java.src.1.output"));
		assertEquals(path("ws/web/src", "ws/web/gen"), property("java.sourcepath"));
		// The entries from util come first, matching the place of the '/util' entry; util's
		// hidden.jar is absent because only exported entries of a referenced project are expected.
		assertEquals(Arrays.asList(path("ws/util/src", "ws/util/lib/x.jar", "ws/util/bin", "ws/web/lib/a.jar",
			"ws/util/lib/u.jar").split(File.pathSeparator)), path("java.classpath"));
	}

	@Test
	public void flexibleProjectParticipant()
		throws Exception
	{
		workspace("web", "util");
		project("web");
		classpath("web", "src", "src", "output", "bin");
		write("ws/web" + COMPONENT_FILE, "<project-modules><wb-module deploy-name='web'>"
			+ "<wb-resource deploy-path='/' source-path='/WebContent'/>"
			+ "<wb-resource deploy-path='/WEB-INF/classes' source-path='/src'/>"
			+ "<dependent-module archiveName='util.jar' deploy-path='/WEB-INF/lib' handle='module:/resource/util/util'/>"
			+ "<dependent-module deploy-path='/WEB-INF/lib' handle='module:/classpath/lib/x.jar'/>"
			+ "</wb-module></project-modules>");

		mdimport("web", "");

		final Map<String, String> resources = new HashMap<String, String>();
		// Reads resource.1, resource.2, ... until a path property is unset; keying the map by path
		// makes the check ignore the order of the resources.
		for (int i = 1; property("resource." + i + ".path") != null; ++i) {
			final String prefix = "resource." + i + ".";
			resources.put(property(prefix + "path"), property(prefix + "prefix") + " " + property(prefix + "include")
				+ " " + property(prefix + "exclude"));
		}
		final Map<String, String> expected = new HashMap<String, String>();
		expected.put(dir("ws/web/WebContent"), " **/*.* ");
		expected.put(dir("ws/web/src"), "WEB-INF/classes **/*.* **/*.java,**/*.class");
		// bin is not listed in the component file, yet it is expected under WEB-INF/classes
		// alongside src.
		expected.put(dir("ws/web/bin"), "WEB-INF/classes **/*.* ");
		assertEquals(expected, resources);
		assertEquals("project", property("referenced.component.1.type"));
		assertEquals(dir("ws/util"), property("referenced.component.1.handle"));
		// The target path joins the deploy path, without its leading '/', and the archiveName.
		assertEquals("WEB-INF/lib/util.jar", property("referenced.component.1.target.path"));
		// The module:/classpath dependency is expected to produce no second referenced component.
		assertEquals(null, property("referenced.component.2.handle"));
	}

	@Test
	public void earParticipantPutsReferencedProjectsFirstInBuildOrder()
		throws Exception
	{
		workspace("app", "web", "util");
		project("app", "web", "util");
		// Installing the jst.ear facet is what makes this project an EAR for the import.
		write("ws/app" + FACETS_FILE, "<faceted-project><installed facet='jst.ear' version='1.4'/></faceted-project>");
		project("web");
		classpath("web", "src", "/util");
		project("util");

		mdimport("app", "");

		// web references util through its classpath, so util comes first even though app lists web
		// first; the imported project itself comes last.
		assertEquals("util", property("build.order.1.name"));
		assertEquals(dir("ws/util"), property("build.order.1.dir"));
		assertEquals("web", property("build.order.2.name"));
		assertEquals("app", property("build.order.3.name"));
	}

	@Test
	public void circularProjectReferenceFailsTheEarImport()
		throws Exception
	{
		workspace("app", "a", "b");
		project("app", "a");
		write("ws/app" + FACETS_FILE, "<faceted-project><installed facet='jst.ear' version='1.4'/></faceted-project>");
		project("a", "b");
		project("b", "a");
		try {
			mdimport("app", "");
			fail();
		} catch (final BuildException e) {
			// The message is expected to end with the projects of the cycle, sorted by name.
			assertTrue(e.getMessage(), e.getMessage().endsWith("projects: a, b"));
		}
	}

	@Test
	public void xbeanParticipant()
		throws Exception
	{
		workspace("web");
		project("web");
		write("ws/web/.classpath", "<classpath><classpathentry kind='src' path='xsrc' output='xbin'/></classpath>");
		write("ws/web" + COMPONENT_FILE, "<project-modules><wb-module deploy-name='web'>"
			+ "<wb-resource deploy-path='/WEB-INF/classes' source-path='/xsrc'/></wb-module></project-modules>");
		write("ws/web/.settings/com.bea.wlw.xmlbeans.prefs", "use_java_src_paths=false\ngen_root=xsrc\n"
			+ "particle-valid-restriction=true\nuri-resolution=no-download\ninclude-classpath-contributions=true\n");
		// The keys z, a and m are deliberately out of alphabetical order; INCLUDES_PATTERN0_1
		// applies to source 0 and EXCLUDES_PATTERN2 to source 2.
		write("ws/web/.settings/com.bea.wlw.xmlbeansSourcePaths", "CLASSPATH_ENTRY_z=schemas/z\n"
			+ "CLASSPATH_ENTRY_a=schemas/a\nCLASSPATH_ENTRY_m=schemas/m\nINCLUDES_PATTERN0_1=*.xsd\n"
			+ "EXCLUDES_PATTERN2=old/**\n");

		mdimport("web", "");

		assertEquals(dir("ws/web/xsrc"), property("xbean.src.output.dir"));
		// The deploy prefix comes from the component resource that maps xsrc to /WEB-INF/classes.
		assertEquals("WEB-INF/classes", property("xbean.deploy.prefix"));
		assertEquals("false", property("xbean.particle-valid-restriction"));
		// uri-resolution=no-download is expected to become download-network-urls=false.
		assertEquals("false", property("xbean.download-network-urls"));
		assertEquals("true", property("xbean.include-classpath-contributions"));
		// The source paths are numbered in the order of the file
		assertEquals(dir("ws/web/schemas/z"), property("xbean.src.0.dir"));
		assertEquals(dir("ws/web/schemas/a"), property("xbean.src.1.dir"));
		assertEquals(dir("ws/web/schemas/m"), property("xbean.src.2.dir"));
		assertEquals("*.xsd", property("xbean.src.0.include"));
		// Source 1 has no patterns, so it gets the default include; a missing exclude becomes "".
		assertEquals("**/*.*", property("xbean.src.1.include"));
		assertEquals("", property("xbean.src.0.exclude"));
		assertEquals("old/**", property("xbean.src.2.exclude"));
	}

	@Test
	public void aptImportSkipsTheNamedProcessors()
		throws Exception
	{
		workspace("web");
		// The classpath variable BS names a folder with a backslash in its name
		write("ws/workspace.xml", new String(Files.readAllBytes(file("ws/workspace.xml").toPath()), "UTF-8").replace(
			"<node name='classpath-vars'>", "<node name='classpath-vars'><node name='BS'><attribute name='value' value='%WS_ROOT%/a\\b'/></node>"));
		file("a\\b").mkdirs();
		project("web");
		write("ws/web/.classpath", "<classpath><classpathentry kind='src' path='src'/>"
			+ "<classpathentry kind='src' path='.apt_src' output='aptbin'/>"
			+ "<classpathentry kind='output' path='bin'/></classpath>");
		final String ext = dir("ext.jar");
		// The VARJAR id is resolved against the VARS variable, the two /skip jars are removed by
		// the options below, and the disabled entry is dropped, which leaves ext.jar and
		// vars/p.jar.
		write("ws/web/.factorypath", "<factorypath>"
			+ "<factorypathentry kind='EXTJAR' id='" + ext + "' enabled='true'/>"
			+ "<factorypathentry kind='VARJAR' id='VARS/p.jar' enabled='true'/>"
			+ "<factorypathentry kind='EXTJAR' id='/skip/one.jar' enabled='true'/>"
			+ "<factorypathentry kind='EXTJAR' id='/skip/two.jar' enabled='true'/>"
			+ "<factorypathentry kind='EXTJAR' id='/disabled.jar' enabled='false'/></factorypath>");
		write("ws/web/.settings/org.eclipse.jdt.apt.core.prefs", "org.eclipse.jdt.apt.genSrcDir=.apt_src\n"
			+ "org.eclipse.jdt.apt.processorOptions/a=%PROJECT.DIR%/x\n"
			+ "org.eclipse.jdt.apt.processorOptions/b=%VARS%/lib;%ROOT%\n"
			+ "org.eclipse.jdt.apt.processorOptions/c=%BS%/lib\n");

		mdimport("web", "<option name='skipAnnotationProcessors' value='/skip/one.jar'/>"
			+ "<option name='skipAnnotationProcessors' value='/skip/two.jar'/>");

		assertEquals(Arrays.asList(ext, dir("vars/p.jar")), path("apt.factory.path"));
		assertEquals(dir("ws/web/.apt_src"), property("apt.src.output.dir"));
		assertEquals(dir("ws/web/aptbin"), property("apt.src.class.dir"));
		// Options are joined as name=value with ';'. PROJECT.DIR becomes ws/web, VARS becomes vars
		// and ROOT becomes ws. The ';' inside b's value is escaped as "\;", and each backslash in
		// BS's value is doubled.
		assertEquals("a=" + dir("ws/web") + "/x;b=" + dir("vars") + "/lib\\;" + dir("ws") + ";c="
			+ dir("a\\b").replace("\\", "\\\\") + "/lib", property("apt.options"));
	}

	@Test
	public void aptImportWithoutSettingsUsesTheDefaultGeneratedSourceFolder()
		throws Exception
	{
		workspace("web");
		project("web");
		// With no apt prefs file, .apt_generated is expected as the generated source folder;
		// having no output of its own, it takes the project output bin as its class folder.
		classpath("web", "src", "src", "src", ".apt_generated", "output", "bin");
		write("ws/web/.factorypath", "<factorypath><factorypathentry kind='EXTJAR' id='/a.jar' enabled='true'/></factorypath>");

		mdimport("web", "");

		assertEquals(dir("ws/web/.apt_generated"), property("apt.src.output.dir"));
		assertEquals(dir("ws/web/bin"), property("apt.src.class.dir"));
		assertEquals("", property("apt.options"));
	}
}
