package com.bea.workshop.cmdline.antlib.eclipse.java;

import com.bea.workshop.cmdline.antlib.eclipse.ImportContext;

import java.io.File;
import java.util.List;

/**
 * A resolver that converts an APT factory path entry expression into a list of
 * <tt>File</tt> instances.
 */
public interface IAptFactoryPathEntryResolver
{

    /**
     * Resolve an APT factory path entry expression.
     * 
     * @param context
     *            the import context.
     * @param pjdir
     *            the project's root folder.
     * @param pjname
     *            the name of the project for which the entry is being evaluated.
     * @param value
     *            the entry expression being evaluated.
     * @return the list of <tt>File</tt> instances resolved from the APT
     *         factory path entry expression.
     */
    List<File> resolve( ImportContext context, File pjdir, String pjname, String value );

}
