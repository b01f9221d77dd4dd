/*
 * Maps an APT factory path entry value to jars. The controls or NetUI plug-in id is answered by
 * BeehiveAptClassPath with the matching jar list, computed against an ImportedProjectClasspath for
 * the project being imported; any other value yields null. ImportedProjectClasspath adapts the
 * import context to ProjectClasspath: the BEA home and project name come from context properties,
 * and jars are found by name on the project's resolved classpath. Facet versions come from the
 * project's facet settings, and warnings and exceptions go to context.warn.
 */
package com.bea.workshop.controls.antlib;

import com.bea.workshop.cmdline.antlib.eclipse.ImportContext;
import com.bea.workshop.cmdline.antlib.eclipse.java.IAptFactoryPathEntryResolver;
import com.bea.workshop.cmdline.antlib.eclipse.java.JavaImportParticipant;
import com.bea.workshop.cmdline.antlib.eclipse.wtp.ProjectFacetsUtil;
import com.bea.workshop.controls.core.apt.classpath.BeehiveAptClassPath;
import com.bea.workshop.controls.core.apt.classpath.ProjectClasspath;

import java.io.File;
import java.util.List;

/**
 * Resolves the factory path entries of the plug-ins that contribute the Beehive
 * annotation processors.
 */
public final class BeehiveAptFactoryPathEntryResolver implements IAptFactoryPathEntryResolver
{
    private static final String CONTROLS_PLUGIN_ID = "com.bea.workshop.controls.core";
    private static final String NETUI_PLUGIN_ID = "com.bea.workshop.netui.core";

    public List<File> resolve(ImportContext context,
                              File pjdir,
                              String pjname,
                              String value)
    {
        // A new adapter is built on each call, so nothing is kept between projects.
        if(value.equals(CONTROLS_PLUGIN_ID))
            return BeehiveAptClassPath.getControlsAptClassPathAsFiles(new ImportedProjectClasspath(context, pjdir));
        else if(value.equals(NETUI_PLUGIN_ID))
            return BeehiveAptClassPath.getNetuiAptClassPathAsFiles(new ImportedProjectClasspath(context, pjdir));
        else return null;
    }

    private static final class ImportedProjectClasspath extends ProjectClasspath
    {
        private final ImportContext context;
        private final File pjdir;

        ImportedProjectClasspath(ImportContext context, File pjdir)
        {
            this.context = context;
            this.pjdir = pjdir;
        }

        public File getBeaHome()
        {
            // When the bea.home property comes back null, null is returned instead of a File.
            String beaHome = context.getProperty("bea.home", false);
            return beaHome == null ? null : new File(beaHome);
        }

        public File getFromClassPath(String jarName)
        {
            // The first classpath entry whose file name equals jarName wins; the whole classpath
            // is resolved again on each call.
            for(File f : JavaImportParticipant.getResolvedClasspath(context, pjdir))
            {
                if(f.getName().equals(jarName))
                    return f;
            }
            return null;
        }

        public String getFacetVersion(String facetName)
        {
            return ProjectFacetsUtil.getProjectFacetVersion(pjdir, facetName);
        }

        public void logWarning(String message)
        {
            context.warn(message);
        }

        public void logException(Exception e, String shortDesc)
        {
            // Only the exception's toString is kept, after shortDesc; the stack trace is dropped.
            context.warn(shortDesc + ": " + e);
        }

        public String getName()
        {
            return context.getProperty("project.name");
        }
    }
}
