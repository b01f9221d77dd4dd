/*
 * Import participant that reads the project's .project descriptor. It publishes the project's name
 * as project.name, and each referenced project as numbered referenced.project.N.name and
 * referenced.project.N.dir properties, counting from 1 in document order. The directories come
 * from the workspace metadata, so that metadata must already be set on the context when this runs.
 */
package com.bea.workshop.cmdline.antlib.eclipse;

import com.bea.workshop.common.util.DomUtil;

import java.io.File;

import org.w3c.dom.Element;

public final class BasicProjectImportParticipant
	implements IImportParticipant
{
	public void execute(final ImportContext context)
	{
		final IWorkspaceMetadata wsmd = context.getWorkspaceMetadata();

		final File pjdir = context.getProjectDir();
		final Element root = DomUtil.root(new File(pjdir, ".project"));

		for (final Element element : DomUtil.elements(root)) {
			if (element.getNodeName().equals("name")) {
				final String pjname = DomUtil.text(element);
				context.setProperty("project.name", pjname);
			} else if (element.getNodeName().equals("projects")) {
				int count = 0;
				for (final Element subElement : DomUtil.elements(element, "project")) {
					++count;

					final String name = DomUtil.text(subElement);
					final File dir = wsmd.getProjectDirectory(name);

					final String prefix = "referenced.project." + count + ".";
					context.setProperty(prefix + "name", name);
					context.setProperty(prefix + "dir", dir.getPath());
				}
			}
		}
	}
}
