package com.bea.workshop.controls.core.apt.classpath;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Returns the classpath which should be used to run APT.
 */
public class BeehiveAptClassPath {

    /**
     * Returns a list of absolute URLS for the Beehive tooling classes i.e. APT.
     * @param project the project to use for classpath information
     * @return the tooling class jars
     */
    public static  List<URL> getControlsAptClassPathAsUrls(ProjectClasspath project) {
        // Files that cannot be turned into URLs are logged and dropped, so the URL list may be
        // shorter than the file list.
        List<File> classpath = getControlsAptClassPathAsFiles(project);
        return ClasspathUtils.filesToURLs(project, classpath);
    }

    /**
     * Returns a list of File objects for the Beehive tooling classes i.e. APT.
     * @param project the project to use for classpath information
     * @return the tooling class jars
     */
    public static List<File> getControlsAptClassPathAsFiles(ProjectClasspath project) {

        List<File> classpath = new ArrayList<File>();

        // Add JAR files from the main Beehive tooling home
        File bhHome = new BeehiveHome().getControlsBeehiveHome(project);
        List<String> beehiveControlsJars = new BeehiveControlsJars().getJars();

        List<File> beehiveControlsClasspath = ClasspathUtils.getClassPath(bhHome, beehiveControlsJars);

        // Beehive controls jars come first; the WebLogic jars, when present, are appended after
        // them.
        classpath.addAll(beehiveControlsClasspath);

        // if we are using the WebLogic controls, then add the WebLogic controls APT JARS
        // to the classpath.
        if (project.getFacetVersion("wls.controls") != null) {
            // Runs only when the project has the wls.controls facet. A missing WebLogic home
            // yields no entries rather than an error.
            File wlbhHome = new WeblogicBeehiveHome().getWeblogicBeehiveHome(project);
            List<String> weblogicControlsJars = new WeblogicBeehiveJars().getJars();

            List<File> weblogicBeehiveControlsClasspath = ClasspathUtils.getClassPath(wlbhHome, weblogicControlsJars);

            classpath.addAll(weblogicBeehiveControlsClasspath);
        }

        return classpath;
    }

    /**
     * Returns a list of File objects for the Netui tooling classes i.e. APT.
     * @param project the project to use for classpath information
     * @return the tooling class jars
     */
    public static List<File> getNetuiAptClassPathAsFiles(ProjectClasspath project) {
        List<File> classpath = new ArrayList<File>();

        // Add JAR files from the main Beehive tooling home
        File bhHome = new BeehiveHome().getNetuiBeehiveHome(project);
        List<String> beehiveNetuiJars = new BeehiveNetuiJars().getJars();

        // An unknown or missing home gives an empty list, so the NetUI APT classpath may be empty.
        List<File> beehiveNetuiClasspath = ClasspathUtils.getClassPath(bhHome, beehiveNetuiJars);

        classpath.addAll(beehiveNetuiClasspath);

        return classpath;
    }
}
