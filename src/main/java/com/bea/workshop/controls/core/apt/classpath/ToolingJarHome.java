package com.bea.workshop.controls.core.apt.classpath;

import java.io.File;

/**
 * Abstract base class for tooling jar homes. The home selection logic is shared; only the folder
 * patterns and implementation versions differ.
 */
public abstract class ToolingJarHome {

    protected abstract String getHome10_2();

    protected abstract String getHome10_1();

    protected abstract String getHome10();

    protected abstract String getHome92();

    protected abstract String get10_0ImplVersion();

    protected abstract String get10_1ImplVersion();

    protected abstract String get10_2ImplVersion();

    /**
     * Selects the tooling home for the given server version, using the manifest version
     * of the keystone jar to choose among the 10.x homes.
     */
    public File getHome(ProjectClasspath project, ServerVersion version, String keystoneJarName) {
        
        // All four candidates are resolved up front; each is null when its folder is missing under
        // the BEA home.
        File home10_2 = project.getBeaHomeRelativeFile(getHome10_2());
        File home10_1 = project.getBeaHomeRelativeFile(getHome10_1());
        File home10 = project.getBeaHomeRelativeFile(getHome10());
        File home92 = project.getBeaHomeRelativeFile(getHome92());

        // 9.2 returns its home directly, even if null, with no fallback and no warning.
        if (version.equals(ServerVersion.v92)) {
            return home92;
        }

        // Use the version of the keystone jar to figure out which home to return
        File keystone = project.getFromClassPath(keystoneJarName);

        // With no keystone jar the version is "", which matches no prefix and falls through to the
        // final branch.
        String manifestVersion = (keystone == null) ? "" : ClasspathUtils.getManifestVersionFromJar(project, keystone);

        File chosenHome = null;
       
        // Order matters where versions share a prefix: the 10.2 test precedes 10.1, so an equal
        // prefix resolves to the 10.2 home.
        if (manifestVersion.startsWith(get10_0ImplVersion())) {
            chosenHome = firstNonNull(home10, home10_2, home10_1);

        } else if (manifestVersion.startsWith(get10_2ImplVersion())) {
            chosenHome = firstNonNull(home10_2, home10_1, home10);

        } else if (manifestVersion.startsWith(get10_1ImplVersion())) {
            chosenHome = firstNonNull(home10_1, home10_2, home10);

        } else {
            // Unknown version: prefer the newest home; only here is 9.2 a fallback. For example,
            // "" with only the 9.2 folder installed returns that folder.
            chosenHome = firstNonNull(home10_2, home10_1, home10, home92);
        }

        // Null means APT is disabled for the project; the warning is the only signal.
        if (chosenHome == null) {
            project.logWarning("Can't find a beehive home, disabling APT for project: " + project.getName());
        }

        return chosenHome;
    }

    /** Returns the first non-null value in the array. */
    @SafeVarargs
    private static <T> T firstNonNull(T... o) {
        for(T t : o){
            if(t != null){
                return t;
            }
        }
        return null;
    }

}
