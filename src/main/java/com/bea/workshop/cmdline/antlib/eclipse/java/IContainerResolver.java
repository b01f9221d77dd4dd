package com.bea.workshop.cmdline.antlib.eclipse.java;

import com.bea.workshop.cmdline.antlib.eclipse.ImportContext;

import java.io.File;
import java.util.List;

/**
 * A custom resolver for classpath containers.
 */
public interface IContainerResolver
{

    /**
     * Resolve a classpath container expression to a collection of classpath
     * entries.
     * 
     * @param context
     *            the import context.
     * @param pjdir
     *            the project's root folder.
     * @param containerPath
     *            the broken down container path.
     * @return the list of resolved entries.
     */
    List<ClasspathEntry> resolve( ImportContext context, File pjdir,
            String[] containerPath );

}
