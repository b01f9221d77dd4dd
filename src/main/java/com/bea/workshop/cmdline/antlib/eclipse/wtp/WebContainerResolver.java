/*
 * Resolves the web container to the classpath a web project sees when deployed: jars under
 * WEB-INF/lib, folders mapped to WEB-INF/classes, and exports of referenced projects, in that
 * order. It works from a virtual file system built from the project's component mappings and the
 * source list from the parent class.
 */
package com.bea.workshop.cmdline.antlib.eclipse.wtp;

import com.bea.workshop.cmdline.antlib.eclipse.ImportContext;
import com.bea.workshop.cmdline.antlib.eclipse.java.ClasspathEntry;
import com.bea.workshop.cmdline.antlib.eclipse.java.JavaImportParticipant;
import com.bea.workshop.common.util.fileio.FileUtil;
import com.bea.workshop.common.util.fileio.virtualfs.VirtualFileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class WebContainerResolver
  extends FlexibleProjectContainerResolver
{
  // class data -------------------------------------------------------------

  private static final String CONTAINER_TYPE =
    "org.eclipse.jst.j2ee.internal.web.container";

  //--------------------------------------------------------------------------

  // IContainerResolver methods ---------------------------------------------

  public List<ClasspathEntry> resolve(ImportContext context, File pjdir, String[] path)
  {
    // Any segments after the container type are ignored; other paths yield null.
    if ((path.length >= 1) && path[0].equals(CONTAINER_TYPE))
    {
      List<ClasspathEntry> cp = new ArrayList<ClasspathEntry>();

      List<File> srcdirs = getJavaSourceDirs(context);

      VirtualFileSystem vfs = WtpUtil.createVirtualFileSystem(pjdir, context);

      // Add libraries from WEB-INF/lib (if any)
      for (String vpath : vfs.list("WEB-INF/lib"))
      {
        // One virtual path can map to several real files; each is checked separately, and case is
        // ignored, so LIB.JAR counts as a jar.
        for (File f : vfs.resolve(vpath))
        {
          // Ensure that we only add jar files
          if (f.isFile() && FileUtil.getExtension(f).equalsIgnoreCase("jar"))
          {
            cp.add(new ClasspathEntry(f));
          }
        }
      }

      // Add the directories mapped to "WEB-INF/classes", skipping any
      // that are Java source directories of the project.
      for (File f : vfs.resolve("WEB-INF/classes"))
      {
        // Source folders mapped to WEB-INF/classes hold sources rather than classes, so they are
        // left off; only File.equals matches count.
        if (! srcdirs.contains(f))
        {
          cp.add(new ClasspathEntry(f));
        }
      }

      // Add java exports from referenced projects
      for (WtpUtil.ComponentReference ref : WtpUtil.getReferencedComponents(pjdir, context))
      {
        File refProjectDir = new File(ref.getHandle());
        for (File f : JavaImportParticipant.getProjectExports(context, refProjectDir))
        {
          cp.add(new ClasspathEntry(f));
        }
      }

      return cp;
    }

    return null;
  }
}
