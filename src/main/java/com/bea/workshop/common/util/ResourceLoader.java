package com.bea.workshop.common.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A class used to obtain strings from a resource file. Given a key, a resource
 * loader will locate a resource file and return the string mapped to the given
 * key. The files read (and their formats) are those of
 * java.util.ResourceBundle, loaded for the default locale.
 * 
 * Suppose the resource loader is initialized with class x.y.Z, which extends
 * x.y.Q, and the default locale is the US form of English. When resource("foo")
 * is invoked, the files are searched in this order:
 * 
 * <pre>
 *   Z_en_US.properties
 *   Z_en.properties
 *   Z.properties
 *   Q_en_US.properties
 *   Q_en.properties
 *   Q.properties
 * </pre>
 * 
 * and so on up the superclass chain, stopping at java.lang.Object or at the
 * first class loaded by the bootstrap class loader. Interfaces are not
 * searched.
 * 
 * The found string is formatted with java.text.MessageFormat using the given
 * arguments. If no file contains the key, an IllegalArgumentException is
 * thrown.
 */
public final class ResourceLoader {
    /**
     * The class whose bundle is searched first.
     */
    private final Class cl;

    /**
     * A static utility class that can load resources from a resource file.
     * 
     */
    public static final class Static {

        /**
         * One loader per class, shared across callers and guarded by synchronizing on the map
         * itself. Entries are never removed.
         */
        private static final HashMap<Class, ResourceLoader> cache = new HashMap<Class, ResourceLoader>();;

        public static String resource(Object obj, String key, Object... args) {
            return resource(obj.getClass(), key, args);
        }

        public static String resource(Class cl, String key, Object... args) {
            ResourceLoader rl;
            synchronized (cache) {
                rl = cache.get(cl);
                if (rl == null) {
                    rl = new ResourceLoader(cl);
                    cache.put(cl, rl);
                }
            }
            // The lookup runs outside the lock; each loader guards its own lazy loading.
            return rl.resource(key, args);
        }
    }

    /*
     * A list of resource bundles, in the order which we wish to search for
     * resources: the bundle of the input class first, then those of its
     * superclasses. Each bundle falls back to its less specific locales by
     * itself.
     * 
     * Note: The bundles will be loaded by the classLoader that loaded the
     * respective class.
     */
    private volatile ArrayList<ResourceBundle> bundles = null;

    /**
     * Constructs a new resource loader for the given class. The resource loader
     * will use cl to locate files containing resource keys/values.
     * 
     * @param cl
     *            A class whose package containing resource files.
     */
    public ResourceLoader(Class cl) {
        this.cl = cl;
    }

    /**
     * Double-checked loading: bundles is volatile and assigned only once the list is fully built,
     * so a thread that sees it non-null sees the complete list.
     */
    public String resource(String key, Object... args) {
        if (bundles == null) {
            synchronized (this) {
                if (bundles == null) {
                    ArrayList<ResourceBundle> loaded = new ArrayList<ResourceBundle>();
                    // Stops at Object and at bootstrap-loaded classes, whose getClassLoader() is
                    // null and cannot be handed to getBundle.
                    for (Class c = cl; c != Object.class && c.getClassLoader() != null; c = c.getSuperclass()) {
                        try {
                            String name = c.getName();
                            // A class without a bundle is skipped; each bundle is loaded through
                            // its own class's loader.
                            ResourceBundle b = ResourceBundle.getBundle(name, Locale.getDefault(), c.getClassLoader());
                            loaded.add(b);
                        } catch (MissingResourceException e) {
                            // ignore
                        }
                    }
                    bundles = loaded;
                }
            }
        }

        // The first bundle containing the key wins, so a subclass entry hides a superclass entry
        // with the same key.
        for (ResourceBundle b : bundles) {
            String str = null;
            try {
                str = b.getString(key);
            } catch (MissingResourceException e) {
                // ignore
            }
            if (str != null) {
                // MessageFormat treats single quotes and braces specially even with no arguments,
                // so a literal apostrophe must be written as two.
                return MessageFormat.format(str, args);
            }
        }
        // Raised only after every bundle lacks the key.
        throw new IllegalArgumentException("Resource not found: " + key);
    }
}
