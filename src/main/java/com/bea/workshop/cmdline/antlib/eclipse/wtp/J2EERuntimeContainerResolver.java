/*
 * Resolves classpath containers that name a server runtime by turning the runtime's directory into
 * a list of jar entries. It uses the workspace's IServerRuntimeMetadata adapter to find that
 * directory by id.
 */
package com.bea.workshop.cmdline.antlib.eclipse.wtp;

import com.bea.workshop.cmdline.antlib.eclipse.IWorkspaceMetadata;
import com.bea.workshop.cmdline.antlib.eclipse.ImportContext;
import com.bea.workshop.cmdline.antlib.eclipse.java.ClasspathEntry;
import com.bea.workshop.cmdline.antlib.eclipse.java.IContainerResolver;
import com.bea.workshop.common.util.fileio.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>Resolves the WTP J2EE Runtime container specified in the .classpath file of a
 * project.</p>
 */
public final class J2EERuntimeContainerResolver
  implements IContainerResolver
{
  // class data -------------------------------------------------------------

  protected static final String CONTAINER_TYPE =
    "org.eclipse.jst.server.core.container";

  private static final String RUNTIME_TYPE =
    "org.eclipse.jst.server.core.runtimeTarget";

  //--------------------------------------------------------------------------

  // IContainerResolver methods ---------------------------------------------

  public List<ClasspathEntry> resolve(ImportContext context, File pjdir, String[] path)
  {
    // Matches paths such as CONTAINER_TYPE/RUNTIME_TYPE/<runtime id>; path[2] is the runtime id
    // and any further segments are ignored.
    if ((path.length >= 3) && path[0].equals(CONTAINER_TYPE) &&
        path[1].equals(RUNTIME_TYPE))
    {
      IWorkspaceMetadata wsmd = context.getWorkspaceMetadata();

      IServerRuntimeMetadata swsmd =
        wsmd.getAdapter(IServerRuntimeMetadata.class);

      IServerRuntimeMetadata.Runtime runtime = swsmd.getServerRuntime(path[2]);
      if ((runtime == null) || (! runtime.getLocation().isDirectory()))
      {
        // Missing runtimes, and runtimes whose location is missing, are silently ignored
        return Collections.emptyList();
      }

      List<ClasspathEntry> result = new ArrayList<ClasspathEntry>();

      // Only jar files directly inside the runtime location are listed; subdirectories are not
      // searched, and order is whatever the file system returns.
      for (File f : runtime.getLocation().listFiles(
        FileUtil.getExtensionFilter(new String[] {"jar"}))
        )
      {
        result.add(new ClasspathEntry(f));
      }

      return result;
    }

    // Null means this resolver does not handle the given container path, unlike the empty list
    // returned for an unusable runtime.
    return null;
  }
}
