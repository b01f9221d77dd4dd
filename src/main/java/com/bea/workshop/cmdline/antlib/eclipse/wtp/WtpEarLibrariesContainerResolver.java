/*
 * Resolves the module container to the workspace projects named in the project's manifest
 * Class-Path. The manifest is found through the component virtual file system at
 * META-INF/MANIFEST.MF and read into a header map. Each jar entry is then turned into a project
 * entry by dropping its .jar suffix. Entries naming projects that are not available produce a
 * warning, not an error.
 */
package com.bea.workshop.cmdline.antlib.eclipse.wtp;

import com.bea.workshop.cmdline.antlib.eclipse.IWorkspaceMetadata;
import com.bea.workshop.cmdline.antlib.eclipse.ImportContext;
import com.bea.workshop.cmdline.antlib.eclipse.java.ClasspathEntry;
import com.bea.workshop.cmdline.antlib.eclipse.java.IContainerResolver;
import com.bea.workshop.common.util.fileio.ManifestUtil;
import com.bea.workshop.common.util.fileio.virtualfs.VirtualFileSystem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

//--------------------------------------------------------------------------

/**
 * This resolver is for the WTP module container, resolved from the
 * project's manifest Class-Path.
 */
public final class WtpEarLibrariesContainerResolver
  implements IContainerResolver
{
  // class data -------------------------------------------------------------

  private static final String CONTAINER_TYPE =
    "org.eclipse.jst.j2ee.internal.module.container";

  //--------------------------------------------------------------------------

  // IContainerResolver methods ---------------------------------------------

  public List<ClasspathEntry> resolve(
    ImportContext context, File pjdir, String[] path)
  {
    if ((path.length >= 1) && path[0].equals(CONTAINER_TYPE))
    {
      // No manifest in the virtual file system gives an empty list.
      File manifestFile = getManifestFile(context, pjdir);
      if (manifestFile != null) 
      {
        final Map<String, String> manifest;

        try
        {
          FileInputStream in = new FileInputStream(manifestFile);
          try
          {
            manifest = ManifestUtil.readManifest(
              new BufferedInputStream(in));
          }
          finally
          {
            // Close errors are ignored so they cannot replace a read failure or a successful
            // result.
            try { in.close(); } catch (IOException ex) { }
          }
        }
        catch (IOException ex)
        {
          String msg =
            "Failed while reading manifest file " +
            manifestFile.getAbsolutePath();

          context.fail(msg);
          // Reached after context.fail; the throw ends this path so manifest is definitely
          // assigned below.
          throw new RuntimeException();
        }

        String manifestClassPath = manifest.get("Class-Path");
        if (manifestClassPath == null)
        {
          return Collections.emptyList();
        }
        else
        {
          IWorkspaceMetadata wsmd = context.getWorkspaceMetadata();

          List<ClasspathEntry> cpentries = new ArrayList<ClasspathEntry>();

          // Entries are split on single spaces and trimmed; entries not ending in .jar, in any
          // case, are skipped silently.
          for (String entry : manifestClassPath.split(" "))
          {
            entry = entry.trim();

            if (entry.toLowerCase().endsWith(".jar") && entry.length() > 4)
            {
              // Parse only project entries (whose manifest class path
              // entry end with ".jar")
              String base = entry.substring(0, entry.length() - 4);

              // Example: "util.jar" gives base "util", which must name an available workspace
              // project; a bare ".jar" is rejected by the length check.
              if (wsmd.isProjectAvailable(base))
              {
                // The ClasspathEntry is built from the project name rather than a File.
                cpentries.add(new ClasspathEntry(base));
              }
              else
              {
                String msg =
                  "Manifest classpath entry \"" + entry + "\" could not be " +
                  "resolved.";

                context.warn(msg);
              }
            }
          }

          return cpentries;
        }
      }

      return Collections.emptyList();
    }

    return null;
  }

  //----------------------------------------------------------------------

  private static File getManifestFile(ImportContext context, File pjdir)
  {
    VirtualFileSystem vfs = WtpUtil.createVirtualFileSystem(pjdir, context);

    // When the path maps to several files, only the first is used.
    File[] files = vfs.resolve("META-INF/MANIFEST.MF");
    if (files.length == 0)
    {
      return null;
    }

    return files[0];
  }
}
