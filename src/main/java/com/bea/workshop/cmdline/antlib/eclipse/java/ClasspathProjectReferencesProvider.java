/*
 * Lists the projects named by PROJECT entries in a project's raw classpath and skips every other
 * kind of entry. The LinkedHashSet keeps the order in which the classpath first lists each
 * project, and a project listed twice appears only once.
 */
package com.bea.workshop.cmdline.antlib.eclipse.java;

import com.bea.workshop.cmdline.antlib.eclipse.IProjectReferencesProvider;
import com.bea.workshop.cmdline.antlib.eclipse.ImportContext;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Computes the projects referenced by the project entries found in the raw
 * classpath of a project.
 */
public final class ClasspathProjectReferencesProvider implements
        IProjectReferencesProvider
{

    public Set<String> getReferencedProjects( final ImportContext context,
            final String pjname )
    {
        final Set<String> referenced = new LinkedHashSet<String>();

        for( final ClasspathEntry cpe : JavaImportParticipant.getRawClasspath(
                context, pjname ) )
        {
            if( cpe.getType() == ClasspathEntry.Type.PROJECT )
            {
                referenced.add( (String) cpe.getEntity() );
            }
        }

        return referenced;
    }

}
