/*
 * Maps the XMLBeans library classpath container to a single jar in the Workshop lib folder,
 * choosing the jar by the version segment.
 */
package com.bea.workshop.xmlbeans.antlib;

import com.bea.workshop.cmdline.antlib.eclipse.ImportContext;
import com.bea.workshop.cmdline.antlib.eclipse.java.ClasspathEntry;
import com.bea.workshop.cmdline.antlib.eclipse.java.IContainerResolver;

import java.io.File;
import java.util.Collections;
import java.util.List;

public final class XBeansContainerResolver implements IContainerResolver
{
    private static final String CONTAINER_TYPE_XMLBEANS = "com.bea.workshop.xmlbeans.lib";
    private static final String CONTAINER_TYPE_V21 = "version_2_1";
    private static final String CONTAINER_TYPE_V22 = "version_2_2";

    private static final String JAR_PATH_V21 = "xbean_21.jar";
    private static final String JAR_PATH_V22 = "xbean_22.jar";

    public List<ClasspathEntry> resolve(ImportContext context,
                                        File pjdir,
                                        String[] path)
    {
        // Examples: [lib] or [lib, version_2_2] give xbean_22.jar, [lib, version_2_1] gives
        // xbean_21.jar, and any other version or container returns null.
        if(path.length >= 1 && path[0].equals(CONTAINER_TYPE_XMLBEANS))
        {
            String jarPath;
            if(path.length == 1 || path[1].equals(CONTAINER_TYPE_V22))
                jarPath = JAR_PATH_V22;
            else if(path[1].equals(CONTAINER_TYPE_V21))
                jarPath = JAR_PATH_V21;
            else return null;

            // The jar path is resolved against the folder named by the workshop.lib.dir property.
            File libdir = new File(context.getProperty("workshop.lib.dir"));
            ClasspathEntry cpe = new ClasspathEntry(new File(libdir, jarPath));
            return Collections.singletonList(cpe);
        }
        else return null;
    }
}
