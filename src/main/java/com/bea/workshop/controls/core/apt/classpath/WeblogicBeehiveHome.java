/*
 * Supplies WebLogic Beehive folder patterns and version prefixes to ToolingJarHome.getHome,
 * mapping the wls.controls facet version to a ServerVersion and using weblogic-controls.jar as the
 * keystone jar whose manifest picks among the 10.x homes.
 */
package com.bea.workshop.controls.core.apt.classpath;

import java.io.File;

/**
 * Considers multiple declarative locations for the WebLogic JARs and selects the one suiting the keystone versions.
 */
public class WeblogicBeehiveHome extends ToolingJarHome {

    /**
     * Relative to the BEA home; a folder that does not exist resolves to null and is skipped in
     * getHome's fallback order.
     */
    private static final String WL_BEEHIVE_HOME_92 = "weblogic92/beehive/weblogic-beehive";
    private static final String WL_BEEHIVE_HOME_10 = "wlserver_10.0/beehive/weblogic-beehive";
    private static final String WL_BEEHIVE_HOME_10_1 = "workshop_10.1/weblogic-beehive";
    private static final String WL_BEEHIVE_HOME_10_2 = "workshop_10.2/weblogic-beehive";

    /**
     * Matched by startsWith against the keystone's Implementation-Version, e.g. "10.1.3" fails
     * 10.0 and 10.2, then picks the 10.1 home first.
     */
    private static final String WL_BEEHIVE_10_0_IMPL_VERSION = "10.0";
    private static final String WL_BEEHIVE_10_1_IMPL_VERSION = "10.1";
    private static final String WL_BEEHIVE_10_2_IMPL_VERSION = "10.2";

    @Override
    public String getHome10() {
        return WL_BEEHIVE_HOME_10;
    }

    @Override
    public String getHome10_1() {
        return WL_BEEHIVE_HOME_10_1;
    }

    @Override
    public String getHome10_2() {
        return WL_BEEHIVE_HOME_10_2;
    }

    @Override
    public String getHome92() {
        return WL_BEEHIVE_HOME_92;
    }

    @Override
    public String get10_0ImplVersion() {
        return WL_BEEHIVE_10_0_IMPL_VERSION;
    }

    @Override
    public String get10_1ImplVersion() {
        return WL_BEEHIVE_10_1_IMPL_VERSION;
    }

    @Override
    public String get10_2ImplVersion() {
        return WL_BEEHIVE_10_2_IMPL_VERSION;
    }

    public File getWeblogicBeehiveHome(ProjectClasspath project) {
        String facetVersion = project.getFacetVersion("wls.controls");
        // Without the facet there is no home; ClasspathUtils.getClassPath turns this null into an
        // empty list.
        if (facetVersion == null) {
            return null;
        }
        ServerVersion serverVersion;
        // Only exactly "9.2" gives v92; any other value uses the manifest-based 10.x choice.
        if (facetVersion.equals("9.2")) {
            serverVersion = ServerVersion.v92;
        } else {
            serverVersion = ServerVersion.v10;
        }
        return getHome(project, serverVersion, "weblogic-controls.jar");
    }
}
