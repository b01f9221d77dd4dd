package com.bea.workshop.controls.core.apt.classpath;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of all the NetUI JAR files under the Beehive home that we need for APT, relative to that home.
 */
public class BeehiveNetuiJars {

    private List<String> netuiJars = new ArrayList<String>();

    public BeehiveNetuiJars() {
        // Relative to the home from BeehiveHome.getNetuiBeehiveHome; only the compiler jar is
        // needed.
        netuiJars.add("lib/netui/beehive-netui-compiler.jar");
    }

    public List<String> getJars() {
        return netuiJars;
    }
}
