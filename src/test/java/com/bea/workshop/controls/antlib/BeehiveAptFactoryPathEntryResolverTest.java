/*
 * Tests how mdimport resolves a PLUGIN entry in a project's .factorypath into the apt.factory.path
 * reference. The installed facets, and for 10.x facets the version in the lib/beehive-controls.jar
 * manifest, select a Beehive home under bea.home whose jars make up the path. An unknown plug-in
 * id leaves the path unset and is logged.
 */
package com.bea.workshop.controls.antlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.cmdline.antlib.AntTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BeehiveAptFactoryPathEntryResolverTest
    extends AntTestCase
{
    /**
     * Jars relative to a Beehive home, in the order the factory path is expected to list them.
     */
    private static final String[] CONTROLS_JARS = { "lib/common/commons-codec-1.3.jar",
        "lib/common/commons-discovery-0.2.jar", "lib/common/commons-logging-1.0.4.jar", "lib/common/log4j-1.2.8.jar",
        "lib/common/velocity-dep-1.4.jar", "lib/controls/beehive-controls.jar", "lib/controls/beehive-ejb-control.jar",
        "lib/controls/beehive-jdbc-control.jar", "lib/controls/beehive-jms-control.jar" };

    /**
     * Candidate Beehive homes under bea.home; importProject creates all four, so selection never
     * depends on which one exists.
     */
    private static final String BEEHIVE_92 = "bea/weblogic92/beehive/apache-beehive-svn-snapshot";
    private static final String BEEHIVE_10_0 = "bea/wlserver_10.0/beehive/apache-beehive-svn-snapshot";
    private static final String BEEHIVE_10_2 = "bea/modules/org.apache.beehive_1.0.2.2/apache-beehive-svn-snapshot";
    private static final String WL_BEEHIVE_10_2 = "bea/workshop_10.2/weblogic-beehive";

    /**
     * Maps jar names to absolute paths under the home, in the same form path() returns.
     */
    private List<String> files(String home, String... jars)
    {
        List<String> res = new ArrayList<String>();
        for(String jar : jars)
            res.add(file(home + "/" + jar).getPath());
        return res;
    }

    // Imports project web with the facets (id, version, ...) and the factory path entry of the plug-in
    private void importProject(String pluginId, String... facets) throws Exception
    {
        workspace("web");
        project("web");
        classpath("web", "src", "src", "lib", "lib/beehive-controls.jar", "output", "bin");
        // The manifest gives this jar Implementation-Version 1.0.2, which drives the choice of
        // home for 10.x facets.
        jar("ws/web/lib/beehive-controls.jar", "Implementation-Version: 1.0.2\n");
        StringBuilder xml = new StringBuilder("<faceted-project>");
        // facets holds id and version pairs; an odd count would overrun the array at facets[i +
        // 1].
        for(int i = 0; i < facets.length; i += 2)
            xml.append("<installed facet='" + facets[i] + "' version='" + facets[i + 1] + "'/>");
        write("ws/web/.settings/org.eclipse.wst.common.project.facet.core.xml", xml + "</faceted-project>");
        write("ws/web/.factorypath", "<factorypath><factorypathentry kind='PLUGIN' id='" + pluginId
            + "' enabled='true' runInBatchMode='false'/></factorypath>");
        write("ws/web/.settings/org.eclipse.jdt.apt.core.prefs", "org.eclipse.jdt.apt.genSrcDir=.apt_src\n");
        // The homes are created as empty folders; only their paths matter to the resolver.
        for(String home : new String[] { BEEHIVE_92, BEEHIVE_10_0, BEEHIVE_10_2, WL_BEEHIVE_10_2 })
            file(home).mkdirs();
        // bea.home must be set before mdimport, since the Beehive homes are looked up beneath it.
        execute("<property name='bea.home' location='bea'/><mdimport workspace='ws/workspace.xml' pjdir='ws/web'/>");
    }

    @Test
    public void controlsFacet10PicksTheBeehiveHomeOf92()
        throws Exception
    {
        // The 1.0 controls facet selects the 9.2 home even though the jar says 1.0.2.
        importProject("com.bea.workshop.controls.core", "workshop.beehive.controls", "1.0");

        assertEquals(files(BEEHIVE_92, CONTROLS_JARS), path("apt.factory.path"));
    }

    @Test
    public void controlsFacet10xPicksTheBeehiveHomeByTheKeystoneJarVersion()
        throws Exception
    {
        importProject("com.bea.workshop.controls.core", "workshop.beehive.controls", "10.2", "wls.controls", "10.2");

        List<String> expected = files(BEEHIVE_10_2, CONTROLS_JARS);
        expected.addAll(files(WL_BEEHIVE_10_2, "lib/controls/weblogic-webservice-control.jar",
            "lib/controls/runtime/weblogic-controls.jar"));
        assertEquals(expected, path("apt.factory.path"));
    }

    @Test
    public void unknownPluginIdIsLeftUnresolved()
        throws Exception
    {
        importProject("org.example.apt", "workshop.beehive.controls", "1.0");

        // No reference is created when the plug-in id is not recognized.
        assertEquals(null, project.getReference("apt.factory.path"));
        assertTrue(log.toString(), log.toString().contains("Could not resolve APT factory path entry of kind PLUGIN: org.example.apt"));
    }
}
