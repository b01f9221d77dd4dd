package com.bea.workshop.common.util.fileio.virtualfs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A virtual tree made of physical files and folders linked onto virtual
 * paths, such as the deploy-time view of a component. Virtual paths are
 * separated by '/' and have no leading '/'; "" is the root. Several folders
 * linked onto one virtual path are merged, same-named files below them
 * included.
 */
public final class VirtualFileSystem {

    private static final class Link {
        final File source;
        final String target;

        Link(File source, String target) {
            this.source = source;
            this.target = target;
        }
    }

    private final List<Link> links = new ArrayList<Link>();

    public void link(String sourcePath, String targetPath) throws ConflictingPathsException {
        File source = new File(sourcePath);
        checkConflicts(source, targetPath);
        links.add(new Link(source, targetPath));
    }

    /**
     * @return the existing physical files or folders at the virtual path, in
     *   link order.
     */
    public File[] resolve(String virtualPath) {
        List<File> res = new ArrayList<File>();
        for (Link link : links) {
            String rest = getRelativePath(virtualPath, link.target);
            if (rest != null) {
                File f = rest.length() == 0 ? link.source : new File(link.source, rest);
                if (f.exists()) {
                    res.add(f);
                }
            }
        }
        return res.toArray(new File[res.size()]);
    }

    /**
     * @return the virtual paths of the direct children of the virtual folder.
     */
    public Set<String> list(String virtualPath) {
        Set<String> res = new LinkedHashSet<String>();
        for (Link link : links) {
            String below = getRelativePath(link.target, virtualPath);
            if (below != null && below.length() > 0) {
                int slash = below.indexOf('/');
                res.add(child(virtualPath, slash == -1 ? below : below.substring(0, slash)));
            }
        }
        for (File dir : resolve(virtualPath)) {
            String[] names = dir.list();
            if (names != null) {
                Arrays.sort(names);
                for (String name : names) {
                    res.add(child(virtualPath, name));
                }
            }
        }
        return res;
    }

    private void checkConflicts(File f, String virtualPath) throws ConflictingPathsException {
        if (f.isFile()) {
            for (File other : resolve(virtualPath)) {
                if (other.isFile() && !other.getAbsoluteFile().equals(f.getAbsoluteFile())) {
                    throw new ConflictingPathsException("Files " + other.getPath() + " and " + f.getPath()
                        + " are both mapped to " + virtualPath + ".");
                }
            }
        }
    }

    /**
     * Returns the part of path below ancestor ("" for the ancestor itself), or
     * null if path is not at or below ancestor.
     */
    private static String getRelativePath(String path, String ancestor) {
        if (ancestor.length() == 0 || path.equals(ancestor)) {
            return path.substring(ancestor.length());
        }
        if (path.startsWith(ancestor + "/")) {
            return path.substring(ancestor.length() + 1);
        }
        return null;
    }

    private static String child(String virtualPath, String name) {
        return virtualPath.length() == 0 ? name : virtualPath + "/" + name;
    }
}
