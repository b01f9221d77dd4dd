/*
 * Reads a project's Eclipse .classpath and .factorypath files during import and publishes their
 * contents as Ant properties, Ant path references and a context cookie. execute first finds the
 * default output folder. It then records each project-local source folder as numbered java.src.N.*
 * properties and in an ordered map stored as the "java.src.paths" cookie, and builds
 * java.sourcepath, java.outpath and the java.classpath Ant path. Classpath resolution turns raw
 * entries into files: project references expand through their exported entries, and containers go
 * through service-loaded resolvers. APT import runs last because it reads back the cookie that
 * execute stored earlier.
 */
package com.bea.workshop.cmdline.antlib.eclipse.java;

import com.bea.workshop.cmdline.antlib.eclipse.IImportParticipant;
import com.bea.workshop.cmdline.antlib.eclipse.IWorkspaceMetadata;
import com.bea.workshop.cmdline.antlib.eclipse.ImportContext;
import com.bea.workshop.common.util.DomUtil;
import com.bea.workshop.common.util.PropertyMap;
import com.bea.workshop.common.util.ServiceProviderUtil;
import com.bea.workshop.common.util.resources.StaticStringResourceBundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.Path;
import org.w3c.dom.Element;

public final class JavaImportParticipant implements IImportParticipant
{
  /**
   * Preference keys with this prefix carry annotation processor options; the rest of the key
   * becomes the option name in apt.options.
   */
  private static final String APT_OPTION_KEY_PREFIX = "org.eclipse.jdt.apt.processorOptions/";
  /**
   * Import option whose value is a semicolon-separated list of factory path entry ids to leave
   * out.
   */
  private static final String APT_SKIP_PROCESSORS_OPTION = "skipAnnotationProcessors";

  private static final Collection<IContainerResolver> resolvers;
  private static final Collection<IAptFactoryPathEntryResolver> aptFactoryPathEntryResolvers;

  /**
   * Both resolver lists are loaded once, when the class initializes, and are consulted in the
   * order ServiceProviderUtil returns them; the first non-null answer wins.
   */
  static
  {
    resolvers = ServiceProviderUtil.getServiceProviders(IContainerResolver.class);
    aptFactoryPathEntryResolvers =
      ServiceProviderUtil.getServiceProviders(IAptFactoryPathEntryResolver.class);
  }

  public void execute(ImportContext context)
  {
    File pjdir = context.getProjectDir();
    File dotClasspathFile = new File(pjdir, ".classpath");

    // Without .classpath nothing is published, and APT import is skipped as well.
    if (! dotClasspathFile.exists())
    {
      return;
    }

    Element root = DomUtil.root(dotClasspathFile);

    File defaultOutputDirectory = new File(pjdir, "bin");

    // A separate first pass lets every src entry see the output folder even when the output entry
    // comes after it; if several output entries exist, the last one wins.
    for (Element el : DomUtil.elements(root, "classpathentry"))
    {
      if (el.getAttribute("kind").equals("output"))
      {
        defaultOutputDirectory = new File(pjdir, el.getAttribute("path"));
      }
    }

    // LinkedHashMap keeps .classpath order, so java.sourcepath lists the folders in file order.
    Map<File, JavaSrcDirInfo> srcpaths = new LinkedHashMap<File, JavaSrcDirInfo>();

    for (Element el : DomUtil.elements(root, "classpathentry"))
    {
      String kind = el.getAttribute("kind");
      String path = el.getAttribute("path");

      if (kind.equals("src"))
      {
        // Paths starting with "/" name other projects; those are treated as classpath entries, not
        // as source folders.
        if (! path.startsWith("/"))
        {
          JavaSrcDirInfo sd = new JavaSrcDirInfo();

          sd.dir = new File(pjdir, path);
          sd.include = convertFilePattern(el.getAttribute("including"));

          if (sd.include.length() == 0)
          {
            sd.include = "**/*.*";
          }

          sd.exclude = convertFilePattern(el.getAttribute("excluding"));

          String output = el.getAttribute("output");

          if (output.length() == 0)
          {
            sd.output = defaultOutputDirectory;
          }
          else
          {
            sd.output = new File(pjdir, output);
          }

          // The index is the count of folders stored so far, so the first folder gets
          // java.src.0.*.
          String prefix = "java.src." + srcpaths.size();

          context.setProperty(prefix + ".dir", sd.dir.getPath());
          context.setProperty(prefix + ".relative", path);
          context.setProperty(prefix + ".include", sd.include);
          context.setProperty(prefix + ".exclude", sd.exclude);
          context.setProperty(prefix + ".output", sd.output.getPath());

          srcpaths.put(sd.dir, sd);
        }
      }
    }

    // Save all the source paths away and track the combined output paths.

    StringBuilder srcpathsbuf = new StringBuilder();
    // The HashSet lists each shared output directory only once in java.outpath, in no fixed order.
    Set<File> outpaths = new HashSet<File>();
    String sep = System.getProperty("path.separator");

    for (JavaSrcDirInfo srcdir : srcpaths.values())
    {
      if (srcpathsbuf.length() > 0)
      {
        srcpathsbuf.append(sep);
      }

      srcpathsbuf.append(srcdir.dir.getPath());
      outpaths.add(srcdir.output);
    }

    context.setProperty("java.sourcepath", srcpathsbuf.toString());
    // importAptMetadata reads this cookie back through getJavaSrcPathsFromContext.
    context.setCookie("java.src.paths", srcpaths);

    StringBuilder outpathsbuf = new StringBuilder();

    for (File outputPath : outpaths)
    {
      if (outpathsbuf.length() > 0)
      {
        outpathsbuf.append(sep);
      }

      outpathsbuf.append(outputPath.getPath());
    }

    context.setProperty("java.outpath", outpathsbuf.toString());

    // Save the project's classpath away

    Path classpath = new Path(context.getAntProject());
    // The Path is registered while still empty and is filled in place afterwards.
    context.addReference("java.classpath", classpath);

    for (File cpe : getResolvedClasspath(context, pjdir))
    {
      classpath.createPathElement().setLocation(cpe);
    }

    // Import APT metadata

    try
    {
      importAptMetadata(context);
    }
    catch (IOException e)
    {
      // IOException from reading the APT preferences is wrapped so that the Ant build fails.
      throw new BuildException(e);
    }
  }

  /**
   * Returns the text up to the next slash, skipping a leading slash; for example "/core/lib/a.jar"
   * gives "core", and "/core" also gives "core".
   */
  private static String getFirstSegment(String path)
  {
    int start = path.startsWith("/") ? 1 : 0;
    int end = path.indexOf('/', start + 1);

    if (end == -1)
    {
      end = path.length();
    }

    return path.substring(start, end);
  }

  /**
   * Returns what follows the slash after the first segment; "/core/lib/a.jar" gives "lib/a.jar".
   * With no second slash, indexOf returns -1 and the whole path comes back.
   */
  private static String getPathAfterFirstSegment(String path)
  {
    int index = path.indexOf('/', 1);
    return path.substring(index + 1);
  }

  /**
   * Looks up the project directory by name in the workspace metadata, then delegates to the File
   * overload.
   */
  public static List<ClasspathEntry> getRawClasspath(ImportContext context, String pjname)
  {
    IWorkspaceMetadata wsmd = context.getWorkspaceMetadata();
    File pjdir = wsmd.getProjectDirectory(pjname);

    return getRawClasspath(context, pjdir);
  }

  /**
   * Builds the unresolved classpath in .classpath order. Project references keep the project name,
   * lib and var entries become files, and containers expand in place through the resolvers. Other
   * kinds, such as output, are skipped, and a missing .classpath yields an empty list.
   */
  public static List<ClasspathEntry> getRawClasspath(ImportContext context, File pjdir)
  {
    List<ClasspathEntry> cpentries = new ArrayList<ClasspathEntry>();
    IWorkspaceMetadata wsmd = context.getWorkspaceMetadata();
    File dotClasspathFile = new File(pjdir, ".classpath");

    if (! dotClasspathFile.exists())
    {
      return Collections.emptyList();
    }

    Element root = DomUtil.root(dotClasspathFile);

    for (Element el : DomUtil.elements(root, "classpathentry"))
    {
      String kind = el.getAttribute("kind");
      String path = el.getAttribute("path");

      if (kind.equals("src"))
      {
        // Source entries starting with "/" refer to other projects.

        if (path.startsWith("/"))
        {
          // Strips the leading slash so the entry holds the bare project name; "/core" becomes
          // "core".
          cpentries.add(new ClasspathEntry(path.substring(1)));
        }
      }
      else if (kind.equals("lib"))
      {
        // The paths may be absolute or relative to the project.

        File f = null;

        if (path.startsWith("/"))
        {
          // "/<project>/..." paths do occasionally show up.

          String pjname = getFirstSegment(path);

          if (wsmd.isProjectAvailable(pjname))
          {
            File projectDir = wsmd.getProjectDirectory(pjname);
            String relpath = getPathAfterFirstSegment(path);

            f = new File(projectDir, relpath);
          }

          // Falls back to the path as a plain file system path when the first segment is not an
          // available project or the mapped file does not exist.
          if ((f == null) || (! f.exists()))
          {
            f = new File(path);
          }
        }
        else
        {
          f = new File(path);

          if (! f.isAbsolute())
          {
            f = new File(pjdir, path);
          }
        }

        cpentries.add(new ClasspathEntry(f));
      }
      else if (kind.equals("con"))
      {
        // An unresolvable container adds nothing and only logs a warning.
        cpentries.addAll(resolve(context, pjdir, path));
      }
      else if (kind.equals("var"))
      {
        // An undefined variable stops the build with a BuildException.
        File f = resolveClasspathVariableEntry(context, path, false);
        cpentries.add(new ClasspathEntry(f));
      }
    }

    return cpentries;
  }

  public static List<File> getResolvedClasspath(ImportContext context, String pjname)
  {
    IWorkspaceMetadata wsmd = context.getWorkspaceMetadata();
    File pjdir = wsmd.getProjectDirectory(pjname);

    return getResolvedClasspath(context, pjdir);
  }

  /**
   * Replaces each project entry with that project's exports from getProjectExports, keeping file
   * entries as they are. Any entry type other than FILE or PROJECT raises IllegalStateException.
   */
  public static List<File> getResolvedClasspath(ImportContext context, File pjdir)
  {
    List<ClasspathEntry> raw = getRawClasspath(context, pjdir);
    List<File> resolved = new ArrayList<File>(raw.size());

    for (ClasspathEntry cpe : raw)
    {
      if (cpe.getType() == ClasspathEntry.Type.FILE)
      {
        resolved.add((File) cpe.getEntity());
      }
      else if (cpe.getType() == ClasspathEntry.Type.PROJECT)
      {
        resolved.addAll(getProjectExports(context, (String) cpe.getEntity()));
      }
      else
      {
        throw new IllegalStateException();
      }
    }

    return resolved;
  }

  /**
   * Lists what a project offers to projects that depend on it. Its own source folders and output
   * folder are always included. Lib, container and project-reference entries are included only
   * when marked exported="true". A missing .classpath yields an empty list.
   */
  public static List<File> getProjectExports(ImportContext context, File pjdir)
  {
    File dotClasspathFile = new File(pjdir, ".classpath");

    if (! dotClasspathFile.exists())
    {
      return Collections.emptyList();
    }

    Element root = DomUtil.root(dotClasspathFile);
    List<File> result = new ArrayList<File>();

    for (Element el : DomUtil.elements(root, "classpathentry"))
    {
      String kind = el.getAttribute("kind");
      String path = el.getAttribute("path");
      String exported = el.getAttribute("exported");

      if (kind.equals("src"))
      {
        // Exported source entries starting with "/" refer to other projects.

        if (path.startsWith("/") && exported.equals("true"))
        {
          result.addAll(getProjectExports(context, path.substring(1)));
        }
        else if (! path.startsWith("/"))
        {
          // Local source folders are added whether or not they are marked exported.
          result.add(new File(pjdir, path));
        }
      }
      else if (kind.equals("lib"))
      {
        if (exported.equals("true"))
        {
          // The paths may be absolute or relative to the project.

          File f = new File(path);

          // Here a "/project/..." lib path is not mapped into the workspace; only non-absolute
          // paths are resolved against pjdir.
          if (! f.isAbsolute())
          {
            f = new File(pjdir, path);
          }

          result.add(f);
        }
      }
      else if (kind.equals("con"))
      {
        if (exported.equals("true"))
        {
          for (ClasspathEntry cpe : resolve(context, pjdir, path))
          {
            if (cpe.getType() == ClasspathEntry.Type.FILE)
            {
              result.add((File) cpe.getEntity());
            }
            else if (cpe.getType() == ClasspathEntry.Type.PROJECT)
            {
              result.addAll(getProjectExports(context, (String) cpe.getEntity()));
            }
            else
            {
              throw new IllegalStateException();
            }
          }
        }
      }
      else if (kind.equals("output"))
      {
        // The output folder is added regardless of the exported attribute.
        result.add(new File(pjdir, path));
      }
    }

    return result;
  }

  private static List<File> getProjectExports(ImportContext context, String pjname)
  {
    IWorkspaceMetadata wsmd = context.getWorkspaceMetadata();
    File pjdir = wsmd.getProjectDirectory(pjname);

    return getProjectExports(context, pjdir);
  }

  /**
   * Splits the container path on "/"; for example
   * "org.eclipse.jdt.launching.JRE_CONTAINER/type/name" gives three segments. Each resolver is
   * asked in turn, and a resolver declines by returning null.
   */
  private static List<ClasspathEntry> resolve(ImportContext context,
    File pjdir, String path)
  {
    String[] segments = path.split("/");

    for (IContainerResolver resolver : resolvers)
    {
      List<ClasspathEntry> cpentries = resolver.resolve(context, pjdir, segments);

      if (cpentries != null)
      {
        return cpentries;
      }
    }

    context.warn(Resources.bind(Resources.couldNotResolveClassPathContainer, new Object[] { path }));

    return Collections.emptyList();
  }

  /**
   * Reads .factorypath and the project's APT preferences and publishes apt.factory.path,
   * apt.src.output.dir, apt.src.class.dir and apt.options. It needs the source-folder cookie that
   * execute stores first.
   */
  private void importAptMetadata(ImportContext context) throws IOException
  {
    File pjdir = context.getProjectDir();
    File dotFactorypathFile = new File(pjdir, ".factorypath");

    if (! dotFactorypathFile.exists())
    {
      return;
    }

    Set<String> processorsToSkip = new HashSet<String>();
    String processorsToSkipStr = context.getOption(APT_SKIP_PROCESSORS_OPTION);

    if (processorsToSkipStr != null)
    {
      // For example, "a.jar;b.jar" skips entries whose id is exactly a.jar or b.jar.
      for (String processor : processorsToSkipStr.split(";"))
      {
        processorsToSkip.add(processor);
      }
    }

    Element root = DomUtil.root(dotFactorypathFile);
    IWorkspaceMetadata wsmd = context.getWorkspaceMetadata();
    IJavaWorkspaceMetadata jwsmd = wsmd.getAdapter(IJavaWorkspaceMetadata.class);
    List<File> aptFactoryPath = new ArrayList<File>();

    for (Element el : DomUtil.elements(root, "factorypathentry"))
    {
      String id = el.getAttribute("id");

      // The entry needs enabled="true" explicitly; a missing attribute reads as empty, so the
      // entry is dropped.
      if (el.getAttribute("enabled").equals("true") && (! processorsToSkip.contains(id)))
      {
        String kind = el.getAttribute("kind");

        // EXTJAR ids are file paths used as given; VARJAR ids start with a classpath variable;
        // every other kind goes to the service-loaded resolvers.
        if (kind.equals("EXTJAR"))
        {
          aptFactoryPath.add(new File(id));
        }
        else if (kind.equals("VARJAR"))
        {
          aptFactoryPath.add(resolveClasspathVariableEntry(context, id, true));
        }
        else
        {
          aptFactoryPath.addAll(resolveAptFactoryPathEntry(context, pjdir, kind, id));
        }
      }
    }

    // Expose the APT factory path as an Ant path.

    if (aptFactoryPath.size() > 0)
    {
      // The reference is created only when at least one entry survives, so apt.factory.path stays
      // undefined otherwise.
      Path factorypath = new Path(context.getAntProject());
      context.addReference("apt.factory.path", factorypath);

      for (File f : aptFactoryPath)
      {
        factorypath.createPathElement().setLocation(f);
      }
    }

    File settingsFile = new File(pjdir, ".settings/org.eclipse.jdt.apt.core.prefs");
    PropertyMap contents = new PropertyMap();

    // Without the prefs file, the defaults apply: generated source goes to .apt_generated and
    // apt.options is empty.
    if (settingsFile.exists())
    {
      contents.read(settingsFile);
    }

    String srcOutputDir = contents.get("org.eclipse.jdt.apt.genSrcDir");

    if (srcOutputDir == null)
    {
      srcOutputDir = ".apt_generated";
    }

    File srcOutputFile = new File(pjdir, srcOutputDir);

    srcOutputDir = srcOutputFile.getPath();

    context.setProperty("apt.src.output.dir", srcOutputDir);

    // Find the class output directory of the source path that matches the
    // APT source output directory.

    Map<File, JavaSrcDirInfo> srcpaths = getJavaSrcPathsFromContext(context);

    // Both sides are built as new File(pjdir, relative), so a source folder "gen" matches a
    // genSrcDir of "gen". If none matches, apt.src.class.dir is not set.
    for (JavaSrcDirInfo srcdir : srcpaths.values())
    {
      if (srcdir.dir.equals(srcOutputFile))
      {
        context.setProperty("apt.src.class.dir", srcdir.output.getPath());

        break;
      }
    }

    StringBuilder opt = new StringBuilder();

    // For example, the keys ".../processorOptions/debug" = true and ".../processorOptions/verbose"
    // = 1 give "debug=true;verbose=1", in the PropertyMap's iteration order.
    for (Map.Entry<String, String> entry : contents.entrySet())
    {
      String key = entry.getKey();
      String value = entry.getValue();

      if (key.startsWith(APT_OPTION_KEY_PREFIX))
      {
        if (opt.length() > 0)
        {
          opt.append(';');
        }

        // Replace the prefix with nothing to extract the "key".

        opt.append(key.substring(APT_OPTION_KEY_PREFIX.length()));
        opt.append('=');
        opt.append(prepareAptOptionValue(value, context, jwsmd));
      }
    }

    context.setProperty("apt.options", opt.toString());
  }

  /**
   * Expands %ROOT%, %PROJECT.DIR% and classpath variables written as %NAME%. It escapes
   * backslashes and semicolons so the value survives inside the ";"-joined apt.options string, so
   * "a;b" becomes "a\;b". A % with no closing % or an unknown name is copied as a literal %, and
   * scanning continues with the next character.
   */
  private String prepareAptOptionValue(String option, ImportContext context,
    IJavaWorkspaceMetadata jwsmd)
  {
    StringBuilder result = new StringBuilder();

    for (int i = 0, n = option.length(); i < n; i++)
    {
      char ch = option.charAt(i);

      if (ch == '%')
      {
        int startOfVar = i + 1;
        int second = option.indexOf('%', startOfVar);

        if (second != -1)
        {
          String var = option.substring(startOfVar, second);

          if (var.equals("ROOT"))
          {
            String path = context.getProperty(ImportContext.WORKSPACE_DIR_PROP);
            result.append(escapeBackslashes(path));
            // Jumps to the closing %; the loop's i++ resumes right after it.
            i = second;
          }
          else if (var.equals("PROJECT.DIR"))
          {
            String path = context.getProjectDir().getAbsolutePath();
            result.append(escapeBackslashes(path));
            i = second;
          }
          else
          {
            // Any other name is looked up as a workspace classpath variable.
            File varpath = jwsmd.resolveClasspathVariable(var);

            if (varpath != null)
            {
              result.append(escapeBackslashes(varpath.getAbsolutePath()));
              i = second;
            }
            else
            {
              result.append('%');
            }
          }
        }
        else
        {
          result.append('%');
        }
      }
      else if (ch == '\\')
      {
        result.append("\\\\");
      }
      else if (ch == ';')
      {
        result.append("\\;");
      }
      else
      {
        result.append(ch);
      }
    }

    return result.toString();
  }

  /**
   * Returns the first non-null list from the loaded resolvers; if none answers, a warning is
   * logged and nothing is added.
   */
  private static List<File> resolveAptFactoryPathEntry(ImportContext context,
    File pjdir, String kind, String id)
  {
    for (IAptFactoryPathEntryResolver resolver : aptFactoryPathEntryResolvers)
    {
      List<File> entries = resolver.resolve(context, pjdir, kind, id);

      if (entries != null)
      {
        return entries;
      }
    }

    context.warn(Resources.bind(Resources.couldNotResolveAptFactoryPathEntry, new Object[] { kind, id }));

    return Collections.emptyList();
  }

  /**
   * Doubles each backslash, so C:\ws becomes C:\\ws, matching the escaping applied to literal
   * characters.
   */
  private static String escapeBackslashes(String str)
  {
    return str.replace("\\", "\\\\");
  }

  private static String convertFilePattern(String pattern)
  {
    return pattern.replace('|', ',');
  }

  @SuppressWarnings("unchecked")
  private static Map<File, JavaSrcDirInfo> getJavaSrcPathsFromContext(ImportContext context)
  {
    return (Map<File, JavaSrcDirInfo>) context.getCookie("java.src.paths");
  }

  /**
   * Splits at the first "/"; "MYVAR/lib/x.jar" gives the variable MYVAR, with lib/x.jar resolved
   * under its location. With no slash, the variable's location itself is returned. An undefined
   * variable is reported with a message chosen by isForAptFactoryPath, and then the build aborts.
   */
  private static File resolveClasspathVariableEntry(ImportContext context,
    String pathWithVar, boolean isForAptFactoryPath)
  {
    IWorkspaceMetadata wsmd = context.getWorkspaceMetadata();
    IJavaWorkspaceMetadata jwsmd = wsmd.getAdapter(IJavaWorkspaceMetadata.class);
    int pos = pathWithVar.indexOf('/');
    String var;
    String relpath;

    if (pos != -1)
    {
      var = pathWithVar.substring(0, pos);
      relpath = pathWithVar.substring(pos + 1);
    }
    else
    {
      var = pathWithVar;
      relpath = null;
    }

    File varpath = jwsmd.resolveClasspathVariable(var);

    if (varpath == null)
    {
      String msg;

      if (isForAptFactoryPath)
      {
        msg = Resources.bind(Resources.couldNotResolveAptFactoryPathVarEntry, new Object[] { pathWithVar });
      }
      else
      {
        msg = Resources.bind(Resources.couldNotResolveClasspathVarEntry, new Object[] { pathWithVar });
      }

      context.error(msg);

      throw new BuildException(Resources.metadataImportFailed);
    }

    if (relpath == null)
    {
      return varpath;
    }

    return new File(varpath, relpath);
  }

  /**
   * The message fields are filled when this class initializes, using the outer class name as the
   * bundle name.
   */
  private final static class Resources
    extends StaticStringResourceBundle
  {
    public static String couldNotResolveClassPathContainer;
    public static String couldNotResolveClasspathVarEntry;
    public static String couldNotResolveAptFactoryPathEntry;
    public static String couldNotResolveAptFactoryPathVarEntry;
    public static String metadataImportFailed;

    static
    {
      initializeMessages(JavaImportParticipant.class.getName(), Resources.class);
    }
  }
}
