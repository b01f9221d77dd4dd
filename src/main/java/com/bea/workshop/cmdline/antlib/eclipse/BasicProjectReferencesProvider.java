/*
 * Returns the names listed under projects in a project's .project file, finding the project's
 * directory through the workspace metadata. The LinkedHashSet keeps the names in file order and
 * drops repeated names.
 */
package com.bea.workshop.cmdline.antlib.eclipse;

import com.bea.workshop.common.util.DomUtil;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import org.w3c.dom.Element;

public final class BasicProjectReferencesProvider
	implements IProjectReferencesProvider
{
	public Set<String> getReferencedProjects(final ImportContext context, final String pjname)
	{
		final IWorkspaceMetadata wsmd = context.getWorkspaceMetadata();
		final File pjdir = wsmd.getProjectDirectory(pjname);

		final Set<String> referenced = new LinkedHashSet<String>();
		for (final Element element : DomUtil.elements(DomUtil.root(new File(pjdir, ".project")))) {
			if (element.getNodeName().equals("projects")) {
				for (final Element subElement : DomUtil.elements(element, "project")) {
					referenced.add(DomUtil.text(subElement));
				}
			}
		}
		return referenced;
	}
}
