package com.bea.workshop.controls.core.apt.classpath;

import java.io.File;

/**
 * Considers multiple declarative locations for the beehive tooling jars
 * and selects the one suiting the keystone versions.
 */
public class BeehiveHome extends ToolingJarHome {

    /**
     * Each path is relative to the BEA home; a folder that does not exist there is treated as
     * absent.
     */
    private static final String BEEHIVE_HOME_92 = "weblogic92/beehive/apache-beehive-svn-snapshot";
    private static final String BEEHIVE_HOME_10 = "wlserver_10.0/beehive/apache-beehive-svn-snapshot";
    private static final String BEEHIVE_HOME_10_1 = "modules/org.apache.beehive_1.0.2.1/apache-beehive-svn-snapshot";
    private static final String BEEHIVE_HOME_10_2 = "modules/org.apache.beehive_1.0.2.2/apache-beehive-svn-snapshot";

    /**
     * Matched as prefixes of the keystone manifest version. 10.1 and 10.2 share "1.0.2";
     * ToolingJarHome tests the 10.2 prefix first, so a "1.0.2" keystone picks the 10.2 home, then
     * 10.1, then 10.0.
     */
    private static final String BEEHIVE_10_0_IMPL_VERSION = "1.0.1";
    private static final String BEEHIVE_10_1_IMPL_VERSION = "1.0.2";
    private static final String BEEHIVE_10_2_IMPL_VERSION = "1.0.2";

    @Override
    public String getHome10() {
        return BEEHIVE_HOME_10;
    }

    @Override
    public String getHome10_1() {
        return BEEHIVE_HOME_10_1;
    }

    @Override
    public String getHome10_2() {
        return BEEHIVE_HOME_10_2;
    }

    @Override
    public String getHome92() {
        return BEEHIVE_HOME_92;
    }

    @Override
    public String get10_0ImplVersion(){
        return BEEHIVE_10_0_IMPL_VERSION;
    }

    @Override
    public String get10_1ImplVersion(){
        return BEEHIVE_10_1_IMPL_VERSION;
    }

    @Override
    public String get10_2ImplVersion(){
        return BEEHIVE_10_2_IMPL_VERSION;
    }

    /**
     * Returns a versioned Beehive home folder based on the facet version and
     * the implementation version of the keystone JAR. Facet version 1.0 is
     * treated as 9.2, everything else as 10.x.
     *
     * @param project the project to check the beaHome
     * @return the path to the beehive home, or <code>null</code> if none could be found
     */
    public File getControlsBeehiveHome(ProjectClasspath project) {
        ServerVersion serverVersion;
        String facetVersion = project.getFacetVersion("workshop.beehive.controls");
        // Facet version "1.0" selects the 9.2 layout and skips the manifest check; any other
        // version is resolved among the 10.x homes.
        if (facetVersion.equals("1.0")) {
            serverVersion = ServerVersion.v92;
        } else {
            serverVersion = ServerVersion.v10;
        }
        return getHome(project, serverVersion, "beehive-controls.jar");
    }

    public File getNetuiBeehiveHome(ProjectClasspath project) {
        ServerVersion serverVersion;
        String facetVersion = project.getFacetVersion("workshop.beehive.netui");
        if (facetVersion.equals("1.0")) {
            serverVersion = ServerVersion.v92;
        } else {
            serverVersion = ServerVersion.v10;
        }
        // Same home folders as controls, but with its own facet and keystone jar.
        return getHome(project, serverVersion, "beehive-netui-core.jar");
    }
}
