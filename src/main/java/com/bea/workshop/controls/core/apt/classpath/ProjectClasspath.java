package com.bea.workshop.controls.core.apt.classpath;

import java.io.File;

/**
 * Project-side services the classpath code relies on: BEA home, facet versions, classpath lookup
 * and logging.
 */
public abstract class ProjectClasspath {

    /**
     * Returns the BEA home directory.
     *
     * @return the beehome, could be <code>null</code> if none is known
     */
    public abstract File getBeaHome();

    public File getBeaHomeRelativeFile(String child){
        File f = getBeaHome();
        // A null BEA home, a null child or a path that does not exist all give null.
        // ToolingJarHome relies on this to treat a folder as absent.
        if( f == null || child == null ){
            return null;
        }

        File ret = new File(f,child);
        if(ret.exists()){
            return ret;
        }
        return null;
    }

    /**
     * Looks up a jar by name on the project's classpath.
     * @param jarName the jar file name
     * @return the jar file, or <code>null</code> if it is not found
     */
    public abstract File getFromClassPath(String jarName);

    /**
     * Returns the facet version for the project
     * @param facetName the facet name
     * @return the facet's version, or <code>null</code> if no such facet exists for the project
     */
    public abstract String getFacetVersion(String facetName);

    /**
     * Logs a warning message.
     * @param message the warning to log
     */
    public abstract void logWarning(String message);

    /**
     * Logs an exception.
     * @param e the exception to log
     * @param shortDesc short description of the exception
     */
    public abstract void logException(Exception e, String shortDesc);

    /**
     * Returns the project name, used in warnings.
     * @return the project name
     */
    public abstract String getName();
}
