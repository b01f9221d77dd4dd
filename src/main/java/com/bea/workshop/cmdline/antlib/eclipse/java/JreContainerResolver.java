/*
 * Resolves the JRE classpath container into library files, using the workspace's VM definitions. A
 * bare container path uses the default VM, while a longer one names a VM type and name. Any other
 * container is declined with null so other resolvers can try. The chosen VM home yields the
 * standard runtime jars and the lib/ext jars that exist on disk.
 */
package com.bea.workshop.cmdline.antlib.eclipse.java;

import com.bea.workshop.cmdline.antlib.eclipse.IWorkspaceMetadata;
import com.bea.workshop.cmdline.antlib.eclipse.ImportContext;
import com.bea.workshop.common.util.fileio.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public final class JreContainerResolver implements IContainerResolver
{
  private static final String CONTAINER_TYPE = "org.eclipse.jdt.launching.JRE_CONTAINER";

  public List<ClasspathEntry> resolve(ImportContext context, File pjdir, String[] path)
  {
    // The segments come from splitting the container path on "/", so the bare container id gives
    // length 1.
    if ((path.length >= 1) && (path[0].equals(CONTAINER_TYPE)))
    {
      IWorkspaceMetadata md = context.getWorkspaceMetadata();
      IJavaWorkspaceMetadata jwsmd = md.getAdapter(IJavaWorkspaceMetadata.class);
      File jhome;

      if (path.length == 1)
      {
        jhome = jwsmd.getDefaultVMLocation();

        if ((jhome == null) || (! jhome.exists()))
        {
          String msg =
            "The default Java VM location that is specified in the workspace is invalid.\n" +
            "  --> [" + jhome + "]";

          context.fail(msg);
        }
      }
      else
      {
        // For example, ".../JRE_CONTAINER/SomeType/jdk" gives type SomeType and name jdk, the pair
        // NativeJavaWorkspaceMetadata keys VMs by.
        String jreType = path[1];
        String jreName = path[2];

        jhome = jwsmd.getVMLocation(jreType, jreName);

        if (jhome == null)
        {
          String msg =
            "The workspace is missing the definition of the \"" + jreName + "\" " +
            "Java VM, which is referenced by a project.";

          context.fail(msg);
        }
        else if (! jhome.exists())
        {
          String msg =
            "The location of the \"" + jreName + "\" Java VM that is specified " +
            "in the workspace is invalid.\n  --> [" + jhome.getPath() + "]";

          context.fail(msg);
        }
      }

      return getJreLibraries(jhome);
    }

    return null;
  }

  private static List<ClasspathEntry> getJreLibraries(File jhome)
  {
    ArrayList<ClasspathEntry> res = new ArrayList<ClasspathEntry>();

    // A home folder named jre (in any case) is used directly; otherwise its jre subfolder is used,
    // so /opt/jdk gives /opt/jdk/jre.
    File base = (jhome.getName().equalsIgnoreCase("jre")) ? jhome : new File(jhome, "jre");

    String[] files =
      {
        "lib/rt.jar",
        "lib/i18n.jar",
        "lib/sunrsasign.jar",
        "lib/jsse.jar",
        "lib/jce.jar",
        "lib/charsets.jar",
        "classes",
      };

    // Only names that exist are added, in this fixed order, so jars absent from a given JRE layout
    // are skipped silently.
    for (String name : files)
    {
      File f = new File(base, name);

      if (f.exists())
      {
        res.add(new ClasspathEntry(f));
      }
    }

    File extdir = new File(base, "lib/ext");

    if (extdir.exists())
    {
      FileFilter filter = FileUtil.getExtensionFilter(new String[] { "jar" });

      // Adds every .jar file in lib/ext in listFiles order, which is not sorted.
      for (File f : extdir.listFiles(filter))
      {
        res.add(new ClasspathEntry(f));
      }
    }

    return res;
  }
}
