package com.bea.workshop.wls.core.j2eelib;

import com.bea.workshop.common.util.DomUtil;
import com.bea.workshop.common.util.XmlParseException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Holds the known library modules and optionally persists them to a catalog file. The module list
 * is guarded by its own monitor. Listeners are notified only after that lock is released.
 */
public final class LibraryModuleRegistry {

    public static interface IListener {
        void registryChanged();
    }

    private static final String NL = System.getProperty("line.separator"); //$NON-NLS-1$

    private final File catfile;
    private final List<LibraryModule> libmodules = new ArrayList<LibraryModule>();
    private final HashSet<IListener> listeners = new HashSet<IListener>();

    public LibraryModuleRegistry() {
        this(null);
    }

    /**
     * With a null or missing file, the registry starts empty; with a null file, save() never
     * writes. Entries that fail to load, and an unparseable file, are skipped silently rather than
     * failing construction.
     */
    public LibraryModuleRegistry(File catfile) {
        this.catfile = catfile;

        if (this.catfile != null && this.catfile.exists()) {
            try {
                for (Element e : DomUtil.elements(DomUtil.root(catfile), "library-module")) { //$NON-NLS-1$
                    try {
                        libmodules.add(new LibraryModule(e));
                    } catch (IOException ex) {
                        // cannot load - simply ignore
                    }
                }
            } catch (XmlParseException e) {
                // cannot load - simply ignore
            }
        }

        // The monitor holds only a weak reference, so starting it here does not keep this registry
        // alive.
        new LibraryArchiveChangeMonitor(this).start();
    }

    public LibraryModule[] list() {
        synchronized (libmodules) {
            LibraryModule[] res = new LibraryModule[libmodules.size()];
            // Returns a copy, so callers can iterate it without the lock while the registry
            // changes.
            return libmodules.toArray(res);
        }
    }

    /**
     * Narrows matches in order: by match, then highest spec version, then highest impl version.
     * Throws if nothing matches or a tie remains.
     */
    public LibraryModule resolve(LibraryModuleRef ref) throws UnresolvableReferenceException, AmbiguousReferenceException {
        synchronized (libmodules) {
            // first get all matches
            List<LibraryModule> matches = new ArrayList<LibraryModule>();
            for (LibraryModule libmodule : libmodules) {
                if (ref.match(libmodule)) {
                    matches.add(libmodule);
                }
            }

            if (matches.size() == 0) {
                throw new UnresolvableReferenceException(ref);
            }

            if (matches.size() == 1) {
                return matches.get(0);
            }

            // there is more than one: see if it can be narrowed down by the
            // specification version
            removeAllExceptHighest(matches, new VersionComparator(true));
            if (matches.size() == 1) {
                return matches.get(0);
            }

            // we have 2 or more with the same spec versions - now try and narrow
            // it down by implementation versions. But if we have any non-numeric
            // versions, then give up since there is no numeric order to rely on.
            for (LibraryModule libmodule : matches) {
                // A null impl version passes this check; the comparator sorts it after any numeric
                // one.
                Version implVersion = libmodule.getImplementationVersion();
                if (implVersion != null && !implVersion.isNumeric()) {
                    throw new AmbiguousReferenceException(matches);
                }
            }

            removeAllExceptHighest(matches, new VersionComparator(false));
            if (matches.size() == 1) {
                return matches.get(0);
            }

            throw new AmbiguousReferenceException(matches);
        }
    }

    /**
     * True if a module other than ignore (compared by identity) has the same name and equal spec
     * and impl versions, with two nulls counting as equal. Version equality ignores trailing
     * zeros, so 1.0 and 1 conflict.
     */
    public boolean isConflicting(LibraryModule libmodule, LibraryModule ignore) {
        synchronized (libmodules) {
            for (LibraryModule m : libmodules) {
                if (m == ignore) {
                    continue;
                }
                if (m.getName().equals(libmodule.getName())) {
                    // see if the spec version is the same
                    if (equals(m.getSpecificationVersion(), libmodule.getSpecificationVersion())) {
                        // see if the impl version is the same
                        if (equals(m.getImplementationVersion(), libmodule.getImplementationVersion()))  {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    public void add(LibraryModule libmodule) {
        synchronized (libmodules) {
            if (isConflicting(libmodule, null)) {
                throw new IllegalArgumentException("conflicting"); //$NON-NLS-1$
            }
            libmodules.add(libmodule);
            save();
        }
        // Runs outside the lock so listeners can call back into the registry without holding it.
        notifyListeners();
    }

    public void swap(LibraryModule oldLibModule, LibraryModule newLibModule) {
        synchronized (libmodules) {
            // The module being replaced is excluded, so swapping in one with the same name and
            // versions is allowed.
            if (isConflicting(newLibModule, oldLibModule)) {
                throw new IllegalArgumentException("conflicting"); //$NON-NLS-1$
            }
            libmodules.remove(oldLibModule);
            libmodules.add(newLibModule);
            save();
        }
        notifyListeners();
    }

    public void remove(LibraryModule libmodule) {
        synchronized (libmodules) {
            libmodules.remove(libmodule);
            save();
        }
        notifyListeners();
    }

    public void addListener(IListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(IListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void notifyListeners() {
        List<IListener> copy;
        synchronized (listeners) {
            // The snapshot lets a listener add or remove listeners from inside registryChanged.
            copy = new ArrayList<IListener>(listeners);
        }
        for (IListener listener : copy) {
            listener.registryChanged();
        }
    }

    /**
     * Rewrites the whole catalog. Callers must hold the libmodules lock, since the list is
     * iterated here without it. Write errors are only printed, so the file can lag behind memory.
     */
    private void save() {
        if (catfile != null) {
            File dir = catfile.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileWriter w = null;
            try {
                w = new FileWriter(catfile);
                w.write("<library-modules>"); //$NON-NLS-1$
                w.write(NL);
                for (LibraryModule libmodule : libmodules) {
                    libmodule.write(w);
                }
                w.write("</library-modules>"); //$NON-NLS-1$
                w.write(NL);
                w.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (w != null) {
                    try {
                        w.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * The list is sorted based on the comparator passed into this method.
     * <p>
     * Afterwards only the elements that compare equal to the first (highest)
     * element remain in the list. If more than one remains, the caller may
     * narrow the matches further, e.g. by the impl versions.
     */
    private static void removeAllExceptHighest(List<LibraryModule> list, Comparator<LibraryModule> comparator) {
        // sort it based on the version, and find the last element that is equal
        Collections.sort(list, comparator);

        // now remove everything except the ones up to the highest version
        LibraryModule highest = null;
        // Index of the last element equal to the first. For example, sorted spec versions 2, 2, 1,
        // null give 1, so indices 3 and 2 are removed. An empty list stays empty.
        int lastHighestPosition = 0;
        for (LibraryModule module : list) {
            if (highest == null) {
                highest = module;
                continue;
            }
            if (comparator.compare(highest, module) == 0) {
                lastHighestPosition += 1;
                continue;
            }
            break;
        }
        for (int i = list.size() - 1; i > lastHighestPosition; i--) {
            list.remove(i);
        }
    }

    /**
     * Null-tolerant equality: two nulls are equal, one null is not.
     */
    private static boolean equals(Object first, Object second) {
        if (first == null && second == null) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        return first.equals(second);
    }

    private static final class LibraryArchiveChangeMonitor extends Thread {

        private final WeakReference<LibraryModuleRegistry> refRegistry;

        public LibraryArchiveChangeMonitor(LibraryModuleRegistry registry) {
            this.refRegistry = new WeakReference<LibraryModuleRegistry>(registry);
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // Polls every five seconds. Interrupts do not end the loop; only collection of
                    // the registry does.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // ignore & continue normal operation
                }
                // The strong reference lasts one pass only, so the registry can still be collected
                // between polls.
                LibraryModuleRegistry registry = this.refRegistry.get();
                if (registry == null) {
                    return;
                }
                // this gives the modules a chance to handle
                // a change
                for (LibraryModule lib : registry.list()) {
                    // list() returns a copy, so checkForChanges runs without the registry lock
                    // held.
                    lib.checkForChanges();
                }
            }
        }
    }

    /**
     * Descending order based on the specification, or implementation version of a library module.
     */
    private static final class VersionComparator implements Comparator<LibraryModule> {
        private final boolean isSpec;

        public VersionComparator(boolean isSpec) {
            this.isSpec = isSpec;
        }

        /**
         * Nulls sort after any version, and the operands are swapped so higher versions come
         * first.
         */
        public int compare(LibraryModule x, LibraryModule y) {
            Version v1;
            Version v2;
            if (isSpec) {
                v1 = x.getSpecificationVersion();
                v2 = y.getSpecificationVersion();
            } else {
                v1 = x.getImplementationVersion();
                v2 = y.getImplementationVersion();
            }

            if (v1 == null && v2 == null) {
                return 0;
            }

            if (v1 == null) {
                return 1;
            }

            if (v2 == null) {
                return -1;
            }

            return v2.compareTo(v1);
        }
    }
}
