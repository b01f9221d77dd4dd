package com.bea.workshop.common.util.fileio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Utility methods for reading jar manifests.
 */
public final class ManifestUtil {

    /**
     * Prevents instantiation
     */
    private ManifestUtil() {
    }

    /**
     * @return the main attribute of the jar's manifest, or null if the jar has
     *   no manifest or the manifest has no such attribute.
     */
    public static String readManifestEntry(File jar, String attribute) throws IOException {
        JarFile jf = new JarFile(jar);
        try {
            Manifest mf = jf.getManifest();
            return mf == null ? null : mf.getMainAttributes().getValue(attribute);
        } finally {
            jf.close();
        }
    }

    /**
     * @return the main attributes of the manifest read from in.
     */
    public static Map<String, String> readManifest(InputStream in) throws IOException {
        Map<String, String> res = new HashMap<String, String>();
        for (Map.Entry<Object, Object> entry : new Manifest(in).getMainAttributes().entrySet()) {
            res.put(entry.getKey().toString(), (String) entry.getValue());
        }
        return res;
    }
}
