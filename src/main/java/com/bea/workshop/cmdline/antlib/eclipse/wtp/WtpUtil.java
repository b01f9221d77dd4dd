/*
 * Reads a project's .settings/org.eclipse.wst.common.component file to build its deploy-time view
 * and its references to other workspace projects. getComponentMetadataFile finds that file or
 * yields null, and the two other public methods then return an empty result rather than an error.
 * createVirtualFileSystem links every wb-resource under each wb-module onto its deploy path.
 * getReferencedComponents turns each dependent-module whose handle names a workspace resource into
 * a project folder plus a target path. Deploy paths lose their leading slash through
 * toVirtualPath, so they match the virtual file system's paths, whose root is the empty string.
 */
package com.bea.workshop.cmdline.antlib.eclipse.wtp;

import com.bea.workshop.cmdline.antlib.eclipse.ImportContext;
import com.bea.workshop.common.util.DomUtil;
import com.bea.workshop.common.util.fileio.virtualfs.ConflictingPathsException;
import com.bea.workshop.common.util.fileio.virtualfs.VirtualFileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

//--------------------------------------------------------------------------

/**
 * Reads the component metadata of flexible (WTP component) projects.
 */
public final class WtpUtil
{
  // inner classes ----------------------------------------------------------

  public static final class ComponentReference
  {
    private final String handle;
    private final String targetPath;

    ComponentReference(String handle, String targetPath)
    {
      this.handle = handle;
      this.targetPath = targetPath;
    }

    /**
     * @return the path of the referenced project's folder.
     */
    public String getHandle()
    {
      return this.handle;
    }

    public String getTargetPath()
    {
      return this.targetPath;
    }
  }

  // class data -------------------------------------------------------------

  private static final String COMPONENT_METADATA_FILE =
    ".settings/org.eclipse.wst.common.component";

  /**
   * Only handles that start with this prefix name workspace projects; the project name follows it
   * up to the next '/'.
   */
  private static final String PROJECT_HANDLE_PREFIX = "module:/resource/";

  //--------------------------------------------------------------------------

  public static File getComponentMetadataFile(File pjdir)
  {
    File f = new File(pjdir, COMPONENT_METADATA_FILE);
    return f.exists() ? f : null;
  }

  public static VirtualFileSystem createVirtualFileSystem(File pjdir, ImportContext context)
  {
    VirtualFileSystem vfs = new VirtualFileSystem();

    File f = getComponentMetadataFile(pjdir);
    if (f == null)
    {
      return vfs;
    }

    try
    {
      for (Element e1 : DomUtil.elements(DomUtil.root(f), "wb-module"))
      {
        for (Element e2 : DomUtil.elements(e1, "wb-resource"))
        {
          // source-path is taken relative to the project folder, not to the workspace or the
          // current directory.
          File source = new File(pjdir, e2.getAttribute("source-path"));
          // Linking a second, different file onto an occupied virtual path throws
          // ConflictingPathsException, which is reported through context.fail; links made before
          // it stay in vfs.
          vfs.link(source.getPath(), toVirtualPath(e2.getAttribute("deploy-path")));
        }
      }
    }
    catch (ConflictingPathsException e)
    {
      context.fail(e.getMessage());
    }

    return vfs;
  }

  public static List<ComponentReference> getReferencedComponents(File pjdir, ImportContext context)
  {
    List<ComponentReference> refs = new ArrayList<ComponentReference>();

    File f = getComponentMetadataFile(pjdir);
    if (f == null)
    {
      return refs;
    }

    for (Element e1 : DomUtil.elements(DomUtil.root(f), "wb-module"))
    {
      for (Element e2 : DomUtil.elements(e1, "dependent-module"))
      {
        String handle = e2.getAttribute("handle");
        if (handle.startsWith(PROJECT_HANDLE_PREFIX))
        {
          String pjname = handle.substring(PROJECT_HANDLE_PREFIX.length());
          // Example: handle "module:/resource/web/web" gives the project name "web".
          pjname = pjname.substring(0, pjname.indexOf('/'));
          File refdir = context.getWorkspaceMetadata().getProjectDirectory(pjname);

          String target = toVirtualPath(e2.getAttribute("deploy-path"));
          String archiveName = e2.getAttribute("archiveName");
          if (archiveName.length() > 0)
          {
            // Example: deploy-path "/WEB-INF/lib" and archiveName "util.jar" give
            // "WEB-INF/lib/util.jar"; an empty deploy path gives just "util.jar".
            target = (target.length() == 0) ? archiveName : target + "/" + archiveName;
          }

          refs.add(new ComponentReference(refdir.getPath(), target));
        }
      }
    }

    return refs;
  }

  // Removes the leading "/" of a deploy path
  private static String toVirtualPath(String deployPath)
  {
    return deployPath.startsWith("/") ? deployPath.substring(1) : deployPath;
  }
}
