package com.bea.workshop.controls.core.apt.classpath;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of all the JAR files under the Beehive home (e.g. wlserver_10.0/beehive/apache-beehive-svn-snapshot)
 * that we need for APT, relative to that home.
 */
public class BeehiveControlsJars {
    /**
     * Paths are relative to the home chosen by BeehiveHome. ClasspathUtils.getClassPath joins them
     * without checking that each jar exists.
     */
    private List<String> beehiveControlsJars = new ArrayList<String>();

    public BeehiveControlsJars() {
        beehiveControlsJars.add("lib/common/commons-codec-1.3.jar");
        beehiveControlsJars.add("lib/common/commons-discovery-0.2.jar");
        beehiveControlsJars.add("lib/common/commons-logging-1.0.4.jar");
        beehiveControlsJars.add("lib/common/log4j-1.2.8.jar");
        beehiveControlsJars.add("lib/common/velocity-dep-1.4.jar");

        beehiveControlsJars.add("lib/controls/beehive-controls.jar");
        beehiveControlsJars.add("lib/controls/beehive-ejb-control.jar");
        beehiveControlsJars.add("lib/controls/beehive-jdbc-control.jar");
        beehiveControlsJars.add("lib/controls/beehive-jms-control.jar");
    }

    /**
     * Returns the live list; every caller shown creates a fresh instance, so changes stay local.
     */
    public List<String> getJars() {
        return beehiveControlsJars;
    }
}
