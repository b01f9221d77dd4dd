package com.bea.workshop.common.util.fileio;

import com.bea.workshop.common.util.resources.StaticStringResourceBundle;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Utility methods for dealing with files.
 */
public final class FileUtil {

    /**
     * True if running on windows platform. False otherwise.
     */
    public static final boolean WINDOWS_PLATFORM = File.separatorChar == '\\';

    /**
     * Checked against every path segment on every platform. The separators never reach this check
     * because validatePath splits on them first; ':' does reach it, so "C:\x" passes only on
     * Windows, where the drive is stripped beforehand.
     */
    private static final char[] ILLEGAL_PATH_CHARACTERS = {
        '/', '\\', ':', '*', '?', '\"', '<', '>', '|'
    };

    /**
     * Matched against the upper-cased part of a segment before its first dot, so "con.txt" and
     * "Lpt1.log.bak" are rejected on Windows.
     */
    private static Set<String> RESERVED_WINDOWS_FILE_NAMES = new HashSet<String>();
    static {
        RESERVED_WINDOWS_FILE_NAMES.add("CON");
        RESERVED_WINDOWS_FILE_NAMES.add("PRN");
        RESERVED_WINDOWS_FILE_NAMES.add("AUX");
        RESERVED_WINDOWS_FILE_NAMES.add("NUL");
        RESERVED_WINDOWS_FILE_NAMES.add("COM1");
        RESERVED_WINDOWS_FILE_NAMES.add("COM2");
        RESERVED_WINDOWS_FILE_NAMES.add("COM3");
        RESERVED_WINDOWS_FILE_NAMES.add("COM4");
        RESERVED_WINDOWS_FILE_NAMES.add("COM5");
        RESERVED_WINDOWS_FILE_NAMES.add("COM6");
        RESERVED_WINDOWS_FILE_NAMES.add("COM7");
        RESERVED_WINDOWS_FILE_NAMES.add("COM8");
        RESERVED_WINDOWS_FILE_NAMES.add("COM9");
        RESERVED_WINDOWS_FILE_NAMES.add("LPT1");
        RESERVED_WINDOWS_FILE_NAMES.add("LPT2");
        RESERVED_WINDOWS_FILE_NAMES.add("LPT3");
        RESERVED_WINDOWS_FILE_NAMES.add("LPT4");
        RESERVED_WINDOWS_FILE_NAMES.add("LPT5");
        RESERVED_WINDOWS_FILE_NAMES.add("LPT6");
        RESERVED_WINDOWS_FILE_NAMES.add("LPT7");
        RESERVED_WINDOWS_FILE_NAMES.add("LPT8");
        RESERVED_WINDOWS_FILE_NAMES.add("LPT9");
    }

    /**
     * Prevents instantion
     */
    private FileUtil() {
    }

    /**
     * Tries to make f's path canonical. If this operation fails the given
     * input parameter is returned.
     */
    public static File canonicalize(File f) {
        try {
            // Resolves "." and ".." and, where the file system has them, symbolic links; this may
            // touch the file system.
            return f.getCanonicalFile();
        } catch (IOException e) {
            //Ok to ignore this kind of error
            return f;
        }
    }

    /**
     * Get the extension of the given file. The rules governing extension
     * are:
     * 1. If there is no "." in the file name, then the extension is "".
     * Ex. foo -&gt; "", bar -&gt; ""
     * 2. Otherwise the extension is everything after the last ".".
     * Ex. foo.jpg -&gt; jpg, foo.tar.gz -&gt; gz
     *
     * @param f  The file to return extension for.
     *
     * @return The computed extension (never null).
     */
    public static String getExtension(File f) {
        String fname = f.getName();
        // The last dot counts even at the start: ".profile" gives "profile" and "foo." gives "".
        int lastdot = fname.lastIndexOf('.');
        if (lastdot == -1) return ""; //$NON-NLS-1$
        return fname.substring(lastdot + 1);
    }

    /**
     * Get a file filter that accepts files with the given extension(s).
     * For example, if two Strings, "jpg" and "gif", are passed in, then
     * a FileFilter that accepts files ending in .jpg or .gif files will
     * be returned.
     * <p>
     * Extensions are checked in a case-insensitive manner: both the
     * file's extension and the given extensions are compared in lower case.
     *
     * @param extensions a list of extensions that the returned
     *   filter will accept.
     *
     * @return A file filter that will only accept files with the
     *   specified extensions.
     */
    public static FileFilter getExtensionFilter(String... extensions) {
        //make a lower case version of extensions
        String[] lowerCaseExtensions = extensions;
        {
            // The caller's array is copied only when some entry changes case, so it is never
            // modified; when every entry is already lower case the filter shares that array.
            boolean copied = false;
            for (int i = 0; i < extensions.length; ++i) {
                String actualExtension = extensions[i];
                String lowerCaseExtension = actualExtension.toLowerCase();
                if (!lowerCaseExtension.equals(actualExtension)) {
                    if (!copied) {
                        lowerCaseExtensions = new String[extensions.length];
                        System.arraycopy(extensions, 0, lowerCaseExtensions, 0, extensions.length);
                        copied = true;
                    }
                    lowerCaseExtensions[i] = lowerCaseExtension;
                }
            }
        }
        final String[] lowerCaseExtensionsFinal = lowerCaseExtensions;

        return new FileFilter() {
            public boolean accept(File f) {
	    	// An entry of "" accepts files with no dot in their name; an empty extension list
	    	// accepts nothing.
	    	String ext = getExtension(f).toLowerCase();
                for (String extension : lowerCaseExtensionsFinal) {
                    if (ext.equals(extension)) return true;
                }
                return false;
            }
        };
    }



    /**
     * Rejects files equal to any listed one and accepts everything else. File.equals compares
     * paths as given, not canonical forms.
     */
    public static FileFilter getFilesFilter(final File[] files) {
        return new FileFilter() {
            public boolean accept(File f) {
                for (File x : files) {
                    if (f.equals(x)) return false;
                }
                return true;
            }
        };
    }

    /**
     * Get a file name without its extension. For example, if foo.jpg is passed
     * in, then foo is returned. The rules that govern this are
     *
     * 1. If there is no "." in the file name, then the name is returned as is.
     *   Ex. foo -&gt; foo, bar -&gt; bar
     * 2. Otherwise everything from the start of the name up to (but not including)
     *    the last ".".
     *   Ex. foo.jpg -&gt; foo, foo.tar.gz -&gt; foo.tar
     *
     * @param f  The file to return extension for.
     *
     * @return The computed name without an extension (never null).
     */
    public static String getNameWithoutExtension(File f) {
        String fname = f.getName();
        int lastdot = fname.lastIndexOf('.');
        // Mirrors getExtension: ".profile" gives "" and "foo.tar.gz" gives "foo.tar".
        if (lastdot == -1) return fname;
        return fname.substring(0, lastdot);
    }

    /**
     * Computes the path from base to the given path.
     * 
     * @param path
     * @param base
     * @return the relative path, separated by '/'
     * @throws IllegalArgumentException if path is not beneath base
     */
    public static String getRelativePath(File path, File base) {
        // Both separators are split on whatever the platform, and segments compare exactly, case
        // included. Example: path /a/b/c with base /a gives "b/c"; base /a/b against path /a/bc
        // throws, since whole segments must match; a path equal to its base gives "".
        String[] splitPath = path.getAbsolutePath().split("[/\\\\]");
        String[] splitBase = base.getAbsolutePath().split("[/\\\\]");
        
        int i;
        for (i = 0; i < splitPath.length && i < splitBase.length && splitPath[i].equals(splitBase[i]); i++) { }
        if (i != splitBase.length) {
            throw new IllegalArgumentException("path not beneath base");
        }

        StringBuilder buf = new StringBuilder();
        for (; i < splitPath.length; i++) {
            if (buf.length() > 0) {
                buf.append('/');
            }
            buf.append(splitPath[i]);
        }

        return buf.toString();
    }

    /**
     * Deletes file f if it is a single file, or if it is a directory it
     * will be recursively bottomed up file by file deleting the files
     * in f, and then deleting f itself. This method will fail (throw
     * IOException) if any of the delete operations fail.
     * 
     * @param f
     * @throws IOException 
     */
    public static void delete(File f) throws IOException {
        delete(f, false);
    }

    /**
     * Same as calling <pre>
     * delete(f)</pre>
     *
     * But if continueOnFailure is true, this method will not
     * throw an IOException if a delete fails. However, it will
     * continue the deletion attempt.
     * 
     * @param f
     * @param continueOnFailure
     * @throws IOException
     */
    public static void delete(File f, boolean continueOnFailure) throws IOException {
        // Children go first because File.delete fails on a non-empty directory.
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                delete(child, continueOnFailure);
            }
        }
        // Without continueOnFailure the first failure ends the walk, leaving everything not yet
        // reached in place.
        if (!f.delete()) {
            if (!continueOnFailure) {
                String msg = "Could not delete " + f.getPath() + ".";
                throw new IOException(msg);
            }
        }
    }

    public static void copy(File source, File target) throws IOException {
        copy(source, target, null);
    }
    
    public static void copy(File source, File target, FileFilter filter) throws IOException {
        // The filter is applied to source itself too; a rejected directory skips its whole
        // subtree.
        if (filter == null || filter.accept(source)) {
            if (source.isDirectory()) {
                target.mkdirs();
                for (File f : source.listFiles()) {
                    copy(f, new File(target, f.getName()), filter);
                }
            } else {
                // Existing target files are never overwritten, so repeated copies only fill in
                // missing files.
                if (! target.exists()) {
                    FileInputStream in = null;
                    FileOutputStream out = null;
                    try {
                        in = new FileInputStream(source);
                        out = new FileOutputStream(target);
                        byte[] buf = new byte[1024];
                        int i = 0;
                        while ((i = in.read(buf)) != -1) {
                            out.write(buf, 0, i);
                        }
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                //Ok to ignore
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                //Ok to ignore
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Checks whether every file under source accepted by the filter
     * has a counterpart under target.
     * 
     * @param source
     * @param target
     * @param filter may be null to accept all files
     * @throws IOException 
     */
    public static boolean containsTree(File source, File target, FileFilter filter) throws IOException {
        // Mirrors copy(): filtered-out entries count as present, and a directory is judged only by
        // the files beneath it, so an empty source directory is always contained.
        if (filter == null || filter.accept(source)) {
            if (source.isDirectory()) {
                for (File f : source.listFiles()) {
                    if (! containsTree(f, new File(target, f.getName()), filter)) {
                        return false;
                    }
                }
                return true;
            }
            return target.exists();
        }
        return true;
    }

    /**
     * Checks the validity of a filesystem path.
     * 
     * @see #validatePath(String)
     */
    public static boolean isPathValid(String path) {
        return validatePath(path) == null;
    }

    public static String validatePath(String path) {
        // Returns null when valid, otherwise a message naming the problem.
        String p = path;
        boolean removedDriveDesignator = false;

        // On Windows a leading drive such as "C:\" or "c:/" is stripped; the bare drive root is
        // valid.
        if (WINDOWS_PLATFORM && p.length() >= 3) { //  /[a-z]:(\|\/)/i
            char ch1 = path.charAt(0);
            char ch2 = path.charAt(1);
            char ch3 = path.charAt(2);
            if (Character.isLetter(ch1) && ch2 == ':' && (ch3 == '\\' || ch3 == '/')) {
                if (p.length() == 3) return null; // drive root only
                p = p.substring(3);
                removedDriveDesignator = true;
            }
        }

        // A leading "//" or "\\" prefix is stripped; that prefix alone is invalid.
        if (!removedDriveDesignator && p.length() >= 2) {
            char ch1 = path.charAt(0);
            char ch2 = path.charAt(1);
            if ((ch1 == '/' && ch2 == '/') || (ch1 == '\\' && ch2 == '\\')) {
                if (p.length() == 2) {
                    return Resources.bind(Resources.pathIsInvalid, path);
                }
                p = p.substring(2);
            }
        }

        // Separators of both kinds delimit segments, and the tokenizer merges consecutive ones.
        StringTokenizer tokens = new StringTokenizer(p, "/\\");
        while(tokens.hasMoreTokens()) {
            String res = validatePathSegment(path, tokens.nextToken());
            if (res != null) return res;
        }

        return null;
    }

    private static String validatePathSegment(String path, String segment) {
        if (segment.length() == 0) {
            return Resources.bind(Resources.zeroLengthPathSegment, path);
        }

        for (int i = 0, n = segment.length(); i < n; ++i) {
            char x = segment.charAt(i);
            for (char y : ILLEGAL_PATH_CHARACTERS) {
                // Reports the first illegal character found.
                if (x == y) return Resources.bind(Resources.illegalPathCharacter, path, String.valueOf(y));
            }
        }

        if (WINDOWS_PLATFORM) {
            String fname;
            int dot = segment.indexOf('.');
            if (dot == -1) {
                fname = segment;
            } else {
                fname = segment.substring(0, dot);
            }
            fname = fname.toUpperCase();

            if (RESERVED_WINDOWS_FILE_NAMES.contains(fname)) {
                return Resources.bind(Resources.pathReservedOnWindows, path, fname);
            }
        }

        return null;
    }

    /**
     * Messages returned by validatePath.
     */
    private static final class Resources extends StaticStringResourceBundle {
        public static String pathIsInvalid;
        public static String zeroLengthPathSegment;
        public static String illegalPathCharacter;
        public static String pathReservedOnWindows;

        static {
            initializeMessages(FileUtil.class.getName(), Resources.class);
        }
    }
}
