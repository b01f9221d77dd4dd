package com.bea.workshop.common.util.fileio;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class provides a mechanism to compute a path for a file relative to one of
 * several named directories. Such a relative path avoids printing absolute paths,
 * is shorter in messages, and stays valid when the same tree lives under a
 * different path prefix on another machine.
 *
 * Given a file named, e.g., c:\projects\foo\bin\foo.class and a named path %PRJ%
 * that represents the directory c:\projects\foo, this class will compute the
 * relative path to be %PRJ%/bin/foo.class.
 *
 * This class supports using 1 or more paths as a basis for relativization. The
 * named path that yields the shortest relative path (counting both ".." steps and
 * remaining segments) is chosen.
 */
public final class RelativizationContext {

    /**
     * A path with a name. For example, %JDK% could denote the name of the
     * path c:\jdk1.6\jre\lib.
     */
    public static final class NamedPath {
        private final String name;
        private final File dir;

        public NamedPath(String name, File dir) {
            this.name = name;
            this.dir = dir;
        }

        public String getName() {
            return name;
        }

        public File getDirectory() {
            return dir;
        }
    }

    /**
     * True if running on a Windows OS
     */
     private static final boolean IS_WINDOWS = System.getProperty("os.name").startsWith("Win");

    private final NamedPath[] paths;
    private final boolean allowUpNavigations;

    public RelativizationContext(NamedPath[] paths) {
        this(paths, true);
    }



    public RelativizationContext(NamedPath[] paths, boolean allowUpNavigations) {
        this.paths = paths;
        this.allowUpNavigations = allowUpNavigations;
    }

    public String relativize(File path) {
        // Per named path: [0] is the number of ".." steps, [1] the number of leading segments
        // shared with the path; -1 marks it unusable.
        int matrix[][] = new int[paths.length][2];
        String [] splitPath = split(path);

        for (int i = 0; i < paths.length; ++i) {
            NamedPath namedPath = paths[i];
            String [] splitNamedPath = split(namedPath.getDirectory());

            matrix[i][0] = -1;
            matrix[i][1] = -1;
            // Tries the longest prefix of the named path first, so the first match is the deepest
            // common ancestor. Example: named /a/b/c and path /a/x/y share one segment, giving 2
            // steps up.
            for (int length = splitNamedPath.length; length != 0; --length) {
                if (isAncestor(splitNamedPath, length, splitPath)) {
                    matrix[i][0] = splitNamedPath.length - length;
                    matrix[i][1] = length;
                    break;
                }
            }


            //In Windows the root of path can't be changed, but on other systems it can.
            //this is used to make projects relocateable for builds.
            if (matrix[i][0] == -1 && !IS_WINDOWS) {
                // Climb every segment of the named path up to the root; the path then follows in
                // full.
                matrix[i][0] = splitNamedPath.length;
                matrix[i][1] = 0;
            }

            // Then only named paths that are ancestors of the path qualify.
            if (!allowUpNavigations && matrix[i][0] > 0) {
                matrix[i][0] = -1;
                matrix[i][1] = -1;
            }
        }

        int best = -1;
        int bestScore = -1;

        for (int i = 0; i < paths.length; ++i) {
            int[] row = matrix[i];
            if (row[0] != -1) {
                // Score is ".." steps plus remaining segments. For %PRJ% = c:\projects\foo and
                // c:\projects\foo\bin\foo.class: 0 + (5 - 3) = 2, giving %PRJ%/bin/foo.class. On
                // ties the earliest named path wins.
                int score = row[0] + (splitPath.length - row[1]);
                if (best == -1 || score < bestScore) {
                    best = i;
                    bestScore = score;
                }
            }
        }

        StringBuilder buf = new StringBuilder();
        if (best == -1) {
            // With no usable named path, the absolute path is written with forward slashes,
            // starting with the drive on Windows and with '/' elsewhere.
            for (String str : splitPath) {
                //in Windows the path starts with the drive, elsewhere with the root '/'
                if (buf.length() > 0 || !IS_WINDOWS) buf.append('/');
                buf.append(str);
            }
        } else {
            buf.append(paths[best].getName());
            for (int n = matrix[best][0], i = 0; i < n; ++i) {
                buf.append("/..");
            }
            for (int i = matrix[best][1]; i < splitPath.length; ++i) {
                buf.append('/');
                buf.append(splitPath[i]);
            }
        }

        return buf.toString();
    }

    public File derelativize(String path) {
        path = path.replace('/', File.separatorChar);

        for (NamedPath np : paths) {
            String name = np.getName();
            // Plain string prefix match in array order, so a name that is a prefix of another must
            // come after it.
            if (path.startsWith(name)) {
                String res = np.getDirectory().getPath();
                res += path.substring(name.length());
                path = res;
                break;
            }
        }
        // Canonicalizing resolves the ".." steps produced by relativize.
        return FileUtil.canonicalize(new File(path));
    }

    private static String[] split(File path) {
        // Canonical form first, so "." and ".." segments are resolved before comparison.
        String pathString = FileUtil.canonicalize(path).getPath();
        ArrayList<String> res = new ArrayList<String>();
        StringTokenizer tokens = new StringTokenizer(pathString, "\\/");
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if (token.length() > 0) res.add(token);
        }
        return res.toArray(new String[res.size()]);
    }

    private static boolean isAncestor(String[] p1, int p1Length, String[] p2) {
        if (p1Length > p2.length) return false;
        for (int i = 0; i < p1Length; ++i) {
            if (!p1[i].equals(p2[i])) return false;
        }
        return true;
    }
}
