/*
 * Source of the names of projects that a given project references directly.
 */
package com.bea.workshop.cmdline.antlib.eclipse;

import java.util.Set;

public interface IProjectReferencesProvider
{
	public Set<String> getReferencedProjects(ImportContext context, String pjname);
}
