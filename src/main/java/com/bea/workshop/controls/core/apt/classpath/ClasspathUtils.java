package com.bea.workshop.controls.core.apt.classpath;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Helpers shared by home lookup and classpath assembly; failures are logged through the project,
 * never thrown.
 */
public class ClasspathUtils {

    /**
     * Resolves the version number in the jar manifest. This may return an empty string
     * and will not throw an exception. Exceptions are logged.
     *
     * @param project the project using the jar
     * @param jar the jar to open
     * @return the version string or "" if the jar has no manifest or could not be opened
     */
    public static String getManifestVersionFromJar(ProjectClasspath project, File jar){
        JarFile jf = null;
        String implVersion="";

        try {
            jf = new JarFile(jar);
            Manifest mf = jf.getManifest();
            // A jar with no manifest or no Implementation-Version leaves the result "", which
            // ToolingJarHome treats as an unknown version.
            if (mf != null && mf.getMainAttributes().containsKey(Attributes.Name.IMPLEMENTATION_VERSION)) {
                implVersion = String.valueOf(mf.getMainAttributes().get(Attributes.Name.IMPLEMENTATION_VERSION));
            }
        } catch (IOException e) {
            project.logException(e,"Error opening jar to inspect for beehive manifest: " + jar);
        } finally {
            // Closing in finally releases the jar even if reading the manifest failed. A close
            // failure is only logged and keeps any version already read.
            if(jf!= null){
                try {
                    jf.close();
                } catch (IOException e) {
                    project.logException(e,"Jar close failed for " + jf);
                }
            }
        }

        return implVersion;
    }


    /**
     * Converts some File types to URL's.
     * @param project the project used for logging
     * @param files files to convert
     * @return list of URLs
     */
    public static List<URL> filesToURLs(ProjectClasspath project, List<File> files) {
        List<URL> urls = new ArrayList<URL>();
        for (File f : files) {
            try {
                urls.add(f.toURI().toURL());
            } catch (MalformedURLException e) {
                project.logException(e,"Bad url for file: " + f);
            }
        }
        return urls;
    }

    public static List<File> getClassPath(File bhHome, List<String> jars ) {
        // A missing home gives an empty list rather than null, so callers can addAll without
        // checks.
        if ((bhHome == null) || (!bhHome.exists())) {
            return new ArrayList<File>();
        }

        List<File> files = new ArrayList<File>();

        for (String jarPathRelativeToBeehiveHome : jars) {
            // Individual jars are not checked for existence; every configured path under the home
            // is returned.
            File f = new File(bhHome, jarPathRelativeToBeehiveHome);
            files.add(f);
        }

        return files;
    }
}
