/*
 * Gives container resolvers a shared helper that reads the project's .classpath file and collects
 * its project-relative source directories, so subclasses can tell source folders apart from other
 * paths.
 */
package com.bea.workshop.cmdline.antlib.eclipse.wtp;

import com.bea.workshop.cmdline.antlib.eclipse.ImportContext;
import com.bea.workshop.cmdline.antlib.eclipse.java.IContainerResolver;
import com.bea.workshop.common.util.DomUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public abstract class FlexibleProjectContainerResolver
  implements IContainerResolver
{
  // Returns the project-local Java source directories listed in .classpath
  protected final List<File> getJavaSourceDirs(final ImportContext context)
  {
    final ArrayList<File> srcdirs = new ArrayList<File>();

    final File pjdir = context.getProjectDir();
    final File cpfile = new File(pjdir, ".classpath");
    if (! cpfile.exists())
    {
      return srcdirs;
    }

    final Element root = DomUtil.root(cpfile);
    for (final Element el : DomUtil.elements(root, "classpathentry"))
    {
      final String kind = el.getAttribute("kind");
      final String path = el.getAttribute("path");
      // Entries whose path starts with "/" are skipped; a src entry with path "src/main" becomes
      // pjdir/src/main, and a missing .classpath yields an empty list.
      if (kind.equals("src") && !path.startsWith("/"))
      {
        // We have found a java source path in the subproject
        srcdirs.add(new File(pjdir, path));
      }
    }
    return srcdirs;
  }

}
