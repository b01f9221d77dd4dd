/*
 * Exercises FileUtil on files under a JUnit temporary folder: path validation messages, relative
 * paths, filtered tree copy, tree containment and recursive delete.
 */
package com.bea.workshop.common.util.fileio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void validatePathNamesTheFault() {
        // A valid path yields null; an invalid one yields a message naming the fault.
        assertEquals(null, FileUtil.validatePath("/home/me/work"));
        assertEquals("The path /home/a*b contains the illegal character *.", FileUtil.validatePath("/home/a*b"));
        assertEquals("The path // is invalid.", FileUtil.validatePath("//"));
        assertFalse(FileUtil.isPathValid("a/b?"));
    }

    @Test
    public void relativePathIsOnlyForPathsBeneathTheBase() {
        File base = tmp.getRoot();
        assertEquals("a/b.txt", FileUtil.getRelativePath(new File(base, "a/b.txt"), base));
        try {
            // base is not beneath base/a, so an IllegalArgumentException is the expected outcome
            // and the empty catch accepts it.
            FileUtil.getRelativePath(base, new File(base, "a"));
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void copyContainsTreeAndDelete() throws Exception {
        File src = tmp.newFolder("src");
        new File(src, "a/b").mkdirs();
        Files.write(new File(src, "a/b/keep.txt").toPath(), "new".getBytes());
        Files.write(new File(src, "a/skip.tmp").toPath(), "tmp".getBytes());
        File target = new File(tmp.getRoot(), "target");
        new File(target, "a/b").mkdirs();
        // target already holds keep.txt with "old", to show whether copy overwrites.
        Files.write(new File(target, "a/b/keep.txt").toPath(), "old".getBytes());
        // The filter rejects any file whose extension is tmp.
        FileFilter noTmp = new FileFilter() {
            public boolean accept(File f) {
                return !FileUtil.getExtension(f).equals("tmp");
            }
        };

        FileUtil.copy(src, target, noTmp);

        // The existing target file keeps its content, so copy does not overwrite it.
        assertEquals("old", new String(Files.readAllBytes(new File(target, "a/b/keep.txt").toPath())));
        assertFalse(new File(target, "a/skip.tmp").exists());
        // With the filter, skip.tmp is ignored and the tree counts as contained; without it, the
        // missing skip.tmp makes containsTree false.
        assertTrue(FileUtil.containsTree(src, target, noTmp));
        assertFalse(FileUtil.containsTree(src, target, null));

        FileUtil.delete(target);
        assertFalse(target.exists());
    }
}
