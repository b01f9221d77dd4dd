package com.bea.workshop.cmdline.antlib.eclipse.wtp;

import com.bea.workshop.cmdline.antlib.eclipse.IImportParticipant;
import com.bea.workshop.cmdline.antlib.eclipse.IWorkspaceMetadata;
import com.bea.workshop.cmdline.antlib.eclipse.ImportContext;
import com.bea.workshop.cmdline.antlib.eclipse.ProjectReferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//--------------------------------------------------------------------------

/**
 * This participant is for projects with the EAR facet.
 */
public final class EarProjectImportParticipant
  implements IImportParticipant
{
  // IImportParticipant methods ---------------------------------------------

  public void execute(ImportContext context)
  {
    // Only the jst.ear facet is checked, so a project with just wls.ear is skipped.
    if (!ProjectFacetsUtil.hasEarProjectFacet(context.getProjectDir()))
    {
      return;
    }

    IWorkspaceMetadata wsmd = context.getWorkspaceMetadata();

    String earProjectName = context.getProperty("project.name");

    // Get the list of referenced projects (in "build order")
    List<String> referencedProjects =
      ProjectReferencesUtil.getReferencedProjects(context, earProjectName);

    // Add the referenced projects first, and then the EAR project as the
    // last in "build order".
    List<String> buildOrder = new ArrayList<String>();
    buildOrder.addAll(referencedProjects);
    buildOrder.add(earProjectName);

    // The counter is incremented before use, so numbering starts at 1. With two referenced
    // projects, the EAR project is stored as build.order.3.
    int count = 0;

    // Store projects in build order
    for (String pjname : buildOrder)
    {
      ++ count;

      File pjdir = wsmd.getProjectDirectory(pjname);
      String prefix = "build.order." + count + ".";

      context.setProperty(prefix + "name", pjname);
      context.setProperty(prefix + "dir", pjdir.getPath());
    }
  }
}
