/*
 * Turns a project's WTP component metadata into numbered properties that describe which
 * directories are packaged under which deploy path. Each wb-resource mapping becomes a Link. When
 * the mapped folder is a Java source directory known from the java.src.paths cookie, its Java and
 * class files are excluded, and a second Link maps the compiled output folder to the same deploy
 * path. Duplicate Links collapse in a set before being written as resource.N properties, and
 * referenced components follow as referenced.component.N properties.
 */
package com.bea.workshop.cmdline.antlib.eclipse.wtp;

import com.bea.workshop.cmdline.antlib.eclipse.IImportParticipant;
import com.bea.workshop.cmdline.antlib.eclipse.ImportContext;
import com.bea.workshop.cmdline.antlib.eclipse.java.JavaSrcDirInfo;
import com.bea.workshop.common.util.DomUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

//--------------------------------------------------------------------------

/**
 * This participant is for flexible (WTP component) projects.
 */
public final class FlexibleProjectImportParticipant
  implements IImportParticipant
{
  // inner classes ----------------------------------------------------------

  private static final class Link
  {
    /**
     * Absolute source path, deploy prefix without its leading slash, and comma-separated include
     * and exclude patterns for one mapping.
     */
    String source;
    String target;
    String include;
    String exclude;

    @Override
    public boolean equals(Object obj)
    {
      if (! (obj instanceof Link))
      {
        return false;
      }

      Link link = (Link) obj;
      return this.source.equals(link.source) &&
             this.target.equals(link.target) &&
             this.include.equals(link.include) &&
             this.exclude.equals(link.exclude);
    }

    @Override
    public int hashCode()
    {
      // Adds the four string hashes, matching equals, which compares the same four fields; all
      // four must be non-null before a Link is hashed.
      return this.source.hashCode() +
             this.target.hashCode() +
             this.include.hashCode() +
             this.exclude.hashCode();
    }
  }

  // class data -------------------------------------------------------------

  private static final boolean IS_WINDOWS =
    System.getProperty("os.name").startsWith("Win");

  //--------------------------------------------------------------------------

  // IImportParticipant methods ---------------------------------------------

  public void execute(ImportContext context)
  {
    File pjdir = context.getProjectDir();
    String pjpath = pjdir.getPath();

    File dotcomponentfile = WtpUtil.getComponentMetadataFile(pjdir);

    // Projects without component metadata get no resource or referenced-component properties.
    if (dotcomponentfile == null)
    {
      return;
    }

    Set<Link> links = new HashSet<Link>();

    for (Element e1 : DomUtil.elements(DomUtil.root(dotcomponentfile), "wb-module"))
    {
      Map<File, JavaSrcDirInfo> srcpaths = (Map<File, JavaSrcDirInfo>) context.getCookie("java.src.paths");

      for (Element e2 : DomUtil.elements(e1, "wb-resource"))
      {
        Link link = new Link();

        link.source = e2.getAttribute("source-path");
        if (!link.source.startsWith("/"))
        {
          link.source = "/" + link.source;
        }

        if (IS_WINDOWS)
        {
          link.source = link.source.replace('/', '\\');
        }

        // Example: source-path "WebContent" becomes "/WebContent", then "\WebContent" on Windows,
        // then pjpath plus that suffix.
        link.source = pjpath + link.source;

        link.target = e2.getAttribute("deploy-path");
        // Deploy path "/" or empty gives an empty prefix; "/WEB-INF/classes" gives
        // "WEB-INF/classes" by dropping the first character.
        if (link.target.length() <= 1)
        {
          link.target = "";
        }
        else
        {
          link.target = link.target.substring(1);
        }

        link.include = "**/*.*";
        link.exclude = "";

        File srcfile = new File(link.source);

        if ((srcpaths != null) && srcpaths.containsKey(srcfile))
        {
          JavaSrcDirInfo sd = srcpaths.get(srcfile);
          link.include = sd.include;
          link.exclude = sd.exclude;
          if (link.exclude.length() != 0)
          {
            link.exclude += ",";
          }
          link.exclude += "**/*.java,**/*.class";

          Link outputLink = new Link();

          outputLink.source = sd.output.getPath();
          outputLink.target = link.target;
          outputLink.include = "**/*.*";
          outputLink.exclude = "";

          // add second link with output path for this source path
          links.add(outputLink);
        }

        // add link with source path for this source path
        links.add(link);
      }
    }

    int counter = 0;

    // HashSet iteration order is unspecified, so which link gets which number is not fixed;
    // numbering starts at 1 with no gaps.
    for (Link link : links)
    {
      ++ counter;

      String prefix = "resource." + counter;

      context.setProperty(prefix + ".path", link.source);
      context.setProperty(prefix + ".prefix", link.target);
      context.setProperty(prefix + ".include", link.include);
      context.setProperty(prefix + ".exclude", link.exclude);
    }

    int referencedComponentsCounter = 0;

    for (WtpUtil.ComponentReference ref : WtpUtil.getReferencedComponents(pjdir, context))
    {
      ++ referencedComponentsCounter;
      String prefix = "referenced.component." + referencedComponentsCounter;

      context.setProperty(prefix + ".type", "project");
      context.setProperty(prefix + ".handle", ref.getHandle());
      context.setProperty(prefix + ".target.path", ref.getTargetPath());
    }
  }
}
