/*
 * Reads XMLBeans preferences from the project's settings folder, falling back to built-in
 * defaults, and publishes them on the import context as xbean.* properties. It then sets
 * xbean.deploy.prefix by matching the generated-source output path against the numbered
 * resource.N.path properties. Finally it fills the numbered xbean.src.N dir, include and exclude
 * properties. It does this either by copying the java.src.N entries, skipping the generated root,
 * or by reading a separate source-paths settings file, with storePatterns joining each entry's
 * patterns. The generated root read from the preferences decides both the output paths and which
 * java source folder is skipped, so it must be known before the populate step.
 */
package com.bea.workshop.xmlbeans.antlib;

import com.bea.workshop.cmdline.antlib.eclipse.IImportParticipant;
import com.bea.workshop.cmdline.antlib.eclipse.ImportContext;
import com.bea.workshop.cmdline.antlib.eclipse.java.JavaSrcDirInfo;
import com.bea.workshop.common.util.PropertyMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;

public final class XBeanImportParticipant implements IImportParticipant
{
    /**
     * Keys recognised in the preferences file; any other key found there is ignored.
     */
    private static final String USE_JAVA_SRC_PATHS = "use_java_src_paths";
    private static final String GEN_ROOT_DIR = "gen_root";
    private static final String DEFAULT_GEN_ROOT_DIR = ".xbean_src";
    private static final String GEN_CLASS_ROOT_DIR = "default_output";
    private static final String DEFAULT_GEN_CLASS_ROOT_DIR = ".xbean_bin";
    /**
     * Key prefixes in the source-paths file, matched with startsWith, so numbered keys such as
     * CLASSPATH_ENTRY0 are accepted.
     */
    private static final String CLASSPATH_ENTRY = "CLASSPATH_ENTRY";
    private static final String INCLUDES_PATTERN = "INCLUDES_PATTERN";
    private static final String EXCLUDES_PATTERN = "EXCLUDES_PATTERN";
    private static final String SKIP_ANNOTATIONS="skip-annotations";
    private static final String NOPVR="particle-valid-restriction";
    private static final String NOUPA="unique-particle-attribution";
    private static final String JAVA_VERSION="java-version";
    private static final String VALIDATE="validate-schemas";
    private static final String NAMESPACES_TO_IGNORE_DUPS="namespaces-to-ignore-dups";
    private static final String URI_RESOLUTION="uri-resolution";
    private static final String DOWNLOAD_URLS="download-network-urls";
    private static final String NO_DOWNLOAD="no-download";
    private static final String TYPE_SYSTEM_NAME="schema-type-name";
    private static final String INCLUDE_CLASSPATH_CONTRIBUTIONS="include-classpath-contributions";
    
    public void execute(ImportContext context)
    {
        File xbeansPrefsFile =
            new File(context.getProjectDir(), ".settings/com.bea.wlw.xmlbeans.prefs");

        File pjdir              = context.getProjectDir();
        // Defaults used when the preferences file is absent or lacks a key; all but the flag stay
        // strings because they are passed straight to setProperty.
        boolean useJavaSrcPaths = true;
        
        String skipAnnotations  = "false";
        String nopvr            = "false";
        String noupa            = "false";
        String validate         = "true";
        String networkDownload  = "true";
        String javaVersion      = "1.5";
        String namespacesToIgnore="";
        String typeSystemName   ="SchemaTypeSystem";
        
        String genRootDir    = DEFAULT_GEN_ROOT_DIR;
        String genClassRootDir = DEFAULT_GEN_CLASS_ROOT_DIR;
        String includeClasspathContributions="false";

        // read from the prefs file if there is one else use default values
        if(xbeansPrefsFile.exists())
        {
            PropertyMap xbeansPrefs = new PropertyMap();
            try
            {
                xbeansPrefs.read(xbeansPrefsFile);
            }
            catch(IOException ex)
            {
                // An unreadable preferences file aborts the build instead of silently using
                // defaults.
                throw new BuildException(ex);
            }

            for(String prop : xbeansPrefs.keySet())
            {
                String value = xbeansPrefs.get(prop);

                if(prop.equals(USE_JAVA_SRC_PATHS))
                {
                    useJavaSrcPaths = Boolean.parseBoolean(value);
                }
                else if(prop.equals(GEN_ROOT_DIR))
                {
                    genRootDir = value;
                }
                else if(prop.equals(NOPVR))
                {
                    // The stored preference is inverted. For example,
                    // particle-valid-restriction=false gives nopvr "true", and any value
                    // parseBoolean does not read as true, including empty, also gives "true".
                    nopvr=Boolean.toString(!Boolean.parseBoolean(value));
                }
                else if(prop.equals(NOUPA))
                {
                    noupa=Boolean.toString(!Boolean.parseBoolean(value));
                }
                else if(prop.equals(SKIP_ANNOTATIONS))
                {
                    skipAnnotations=value;
                }
                else if(prop.equals(JAVA_VERSION))
                {
                    javaVersion=value;
                }
                else if(prop.equals(VALIDATE))
                {
                    validate=value;
                }
                else if(prop.equals(URI_RESOLUTION))
                {
                    // Only the exact value no-download turns network download off; any other
                    // uri-resolution value yields "true".
                    networkDownload=Boolean.toString(!(value.equals(NO_DOWNLOAD)));
                }
                else if(prop.equals(NAMESPACES_TO_IGNORE_DUPS))
                {
                    namespacesToIgnore=value;
                }
                else if(prop.equals(TYPE_SYSTEM_NAME))
                {
                    typeSystemName=value;
                }
                else if(prop.equals(GEN_CLASS_ROOT_DIR))
                {
                    genClassRootDir = value;
                }
                else if(prop.equals(INCLUDE_CLASSPATH_CONTRIBUTIONS))
                {
                    includeClasspathContributions=value;
                }
            }
        }
        // Both output folders are resolved against the project directory, so relative preference
        // values become project-relative paths.
        context.setProperty("xbean.bin.output.dir", new File(pjdir, genClassRootDir).getPath());
        context.setProperty("xbean.src.output.dir", new File(pjdir, genRootDir).getPath());
        context.setProperty("xbean.particle-valid-restriction", nopvr);
        context.setProperty("xbean.unique-particle-attribution", noupa);
        context.setProperty("xbean.skip-annotations", skipAnnotations);
        context.setProperty("xbean.java-version", javaVersion);
        context.setProperty("xbean.validate-schemas", validate);
        context.setProperty("xbean.download-network-urls", networkDownload);
        context.setProperty("xbean.namespaces-to-ignore-dups", namespacesToIgnore);
        context.setProperty("xbean.schema-type-name", typeSystemName);
        
        // only set the property when it is enabled
        if(includeClasspathContributions.equals("true"))
        {
            // The check above is case-sensitive, so only the exact string "true" sets the
            // property; otherwise it stays unset rather than "false".
            context.setProperty("xbean.include-classpath-contributions", "true");
        }
        
        
        // Keys are File objects, so the lookup depends on File equality with genRootFile. When the
        // generated root is a registered source folder, its compiled output path is used;
        // otherwise the generated root itself is used.
        Map<File, JavaSrcDirInfo> srcpaths = (Map) context.getCookie("java.src.paths");
        File genRootFile = new File(pjdir, genRootDir);
        String xbeanOutputPath = genRootFile.getPath();
        if(srcpaths != null && srcpaths.containsKey(genRootFile))
            xbeanOutputPath = srcpaths.get(genRootFile).output.getPath();
        String xbeanDeployPrefix = "";
        
        // if the xbean output path is on the resources list,
        // use its deploy time prefix
        int i = 1;
        String resourcePath;
        // Scans resource.1, resource.2 and so on until the first missing index. There is no break
        // on a match, so the last matching entry's prefix wins, and the prefix stays empty if
        // nothing matches.
        while(true)
        {
            resourcePath = context.getProperty("resource." + i + ".path", false);
            if (resourcePath == null)
                break;
            
            if (resourcePath.equals(xbeanOutputPath))
                xbeanDeployPrefix = context.getProperty("resource." + i + ".prefix");
            i++;
        }
        context.setProperty("xbean.deploy.prefix", xbeanDeployPrefix);
        
        // Chooses where the xbean.src.N entries come from; the second branch requires the
        // source-paths settings file to exist.
        if(useJavaSrcPaths)
            populateFromJavaSrcPaths(context, genRootDir);
        else
            populateFromXBeanSrcPaths(context);
    }

    /**
     * Copies each java.src.N entry to xbean.src.N with the same index, from 0 up to the first
     * missing dir. A skipped generated-root folder keeps its index, so the xbean numbering can
     * have a gap there. The skip compares the relative path as an exact string with the generated
     * root.
     */
    private void populateFromJavaSrcPaths(ImportContext context, String xbeanGenRoot)
    {
        int i=0;

        for( ; ; ++i)
        {
            String prefix = "java.src." + i;
            String xbeanPrefix = "xbean.src." + i;

            // i = src folder index

            String dir = context.getProperty(prefix + ".dir", false);

            // if no more java source directories then break
            if(dir == null)
                break;

            // skip xbean generated directories
            if(context.getProperty(prefix + ".relative").equals(xbeanGenRoot))
                continue;

            // get values for includes and excludes patterns
            String include = context.getProperty(prefix + ".include");
            String exclude = context.getProperty(prefix + ".exclude");

            context.setProperty(xbeanPrefix + ".dir", dir);
            context.setProperty(xbeanPrefix + ".include", include);
            context.setProperty(xbeanPrefix + ".exclude", exclude);
        }
    }

    private void populateFromXBeanSrcPaths(ImportContext context)
    {
        File pjdir = context.getProjectDir();
        File xbeansSrcPathsFile =
            new File(pjdir, ".settings/com.bea.wlw.xmlbeansSourcePaths");

        // With Java source paths disabled this file is the only source of entries, so its absence
        // is a build error.
        if(!xbeansSrcPathsFile.exists())
            throw new BuildException(xbeansSrcPathsFile.getName() + " does not exist");

        PropertyMap xbeansSrcPaths = new PropertyMap();
        try
        {
            xbeansSrcPaths.read(xbeansSrcPathsFile);
        }
        catch(IOException ex)
        {
            throw new BuildException(ex);
        }

        Map<String, String> includes = new HashMap<String, String>();
        Map<String, String> excludes = new HashMap<String, String>();

        String prefix = null;
        // Entries are numbered 0, 1, 2… in the order keySet yields CLASSPATH_ENTRY keys, not by
        // the digits in the keys; each dir is made project-relative.
        int srcPathCount = 0;
        for(String prop : xbeansSrcPaths.keySet())
        {
            String value = xbeansSrcPaths.get(prop);
            if(prop.startsWith(CLASSPATH_ENTRY))
            {
                prefix = "xbean.src." + srcPathCount++ + ".";
                context.setProperty(prefix + "dir", new File(pjdir, value).getPath());
            }
            else if(prop.startsWith(INCLUDES_PATTERN))
            {
                includes.put(prop, value);
            }
            else if(prop.startsWith(EXCLUDES_PATTERN))
            {
                excludes.put(prop, value);
            }
        }

        // One list is reused for every entry and cleared after each store so patterns do not carry
        // over.
        List<String> forEntry = new ArrayList<String>();

        // prepare includes
        for(int i=0; i<srcPathCount; ++i)
        {
            // A copy of the keys is taken because removing from the HashMap while iterating its
            // keySet would throw ConcurrentModificationException.
            String[] includesArray = includes.keySet().toArray(new String[0]);
            for(String include : includesArray)
            {
                // The key must be the prefix, then this index, then nothing or a non-digit. For
                // i=1, INCLUDES_PATTERN1 and INCLUDES_PATTERN1_a match but INCLUDES_PATTERN12 does
                // not. Matched keys are removed, so each pattern is used once, in HashMap order.
                if(include.matches(INCLUDES_PATTERN + i + "(\\D.*)?"))
                {
                    forEntry.add(includes.remove(include));
                }
            }
            // With no include patterns an entry includes every file whose name contains a dot.
            storePatterns(context, "xbean.src."+i+".include", forEntry,"**/*.*");
            forEntry.clear();
        }

        // prepare excludes
        for(int i=0; i<srcPathCount; ++i)
        {
            String[] excludesArray = excludes.keySet().toArray(new String[0]);
            for(String exclude : excludesArray)
            {
                if(exclude.matches(EXCLUDES_PATTERN + i + "(\\D.*)?"))
                {
                    forEntry.add(excludes.remove(exclude));
                }
            }

            // With no exclude patterns the property is set to an empty string rather than left
            // unset.
            storePatterns(context, "xbean.src."+i+".exclude", forEntry, "" );
            forEntry.clear();
        }
    }

    private void storePatterns(ImportContext context, String key,  List<String> patterns, String defaultPattern )
    {
        if(patterns.isEmpty())
        {
            context.setProperty(key, defaultPattern);
            return;
        }

        StringBuffer sb = new StringBuffer();

        int numPatterns = patterns.size();
        for(int i=0; i<numPatterns; ++i)
        {
            sb.append(patterns.get(i).trim());
            if(i+1 < numPatterns)
                sb.append(",");
        }

        context.setProperty(key, sb.toString());
    }
}
