package com.bea.workshop.controls.core.apt.classpath;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of all the JAR files in the Beehive build dir under /beehive/weblogic-beehive that we need for APT.
 */
public class WeblogicBeehiveJars {

    /**
     * Paths are relative to the home chosen by WeblogicBeehiveHome; getJars returns this list
     * live.
     */
    private List<String> weblogicControlsJars = new ArrayList<String>();

    public WeblogicBeehiveJars() {
        weblogicControlsJars.add("lib/controls/weblogic-webservice-control.jar");
        
        weblogicControlsJars.add("lib/controls/runtime/weblogic-controls.jar");
    }

    public List<String> getJars() {
        return weblogicControlsJars;
    }

}
