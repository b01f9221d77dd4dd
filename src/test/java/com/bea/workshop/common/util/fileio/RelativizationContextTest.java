/*
 * Checks that RelativizationContext rewrites files as paths starting with a named path, and turns
 * such paths back into files. It also checks how files outside every named path are handled, with
 * up navigation allowed and disallowed, and that RelativizablePath applies the context to its
 * file.
 */
package com.bea.workshop.common.util.fileio;

import static org.junit.Assert.assertEquals;

import com.bea.workshop.common.util.fileio.RelativizationContext.NamedPath;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RelativizationContextTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void relativizeUsesTheClosestNamedPathAndDerelativizeGivesTheFileBack() throws Exception {
        // Canonical form keeps the expected strings and files comparable with what the context
        // produces.
        File base = tmp.getRoot().getCanonicalFile();
        File prj = new File(base, "prj");
        File classFile = new File(prj, "bin/foo.class");
        RelativizationContext context = new RelativizationContext(new NamedPath[] {
            new NamedPath("%BASE%", base), new NamedPath("%PRJ%", prj) });

        // Both named paths contain the class file; the closer %PRJ% wins, giving bin/foo.class
        // rather than prj/bin/foo.class.
        assertEquals("%PRJ%/bin/foo.class", context.relativize(classFile));
        assertEquals("%BASE%/lib/a.jar", context.relativize(new File(base, "lib/a.jar")));
        // derelativize replaces the name with its directory, giving back the same file.
        assertEquals(classFile, context.derelativize("%PRJ%/bin/foo.class"));

        RelativizablePath path = new RelativizablePath(classFile);
        path.relativize(context);
        assertEquals("%PRJ%/bin/foo.class", path.toString());
    }

    @Test
    public void aFileOutsideEveryNamedPathIsReachedFromTheRoot() throws Exception {
        File file = new File(tmp.getRoot().getCanonicalFile(), "lib/a.jar");
        RelativizationContext context = new RelativizationContext(new NamedPath[] {
            new NamedPath("%PRJ%", new File("/elsewhere/prj")) });

        String relative = context.relativize(file);
        // /elsewhere/prj has two segments, so two ".." steps reach the root, and the file's
        // absolute path is appended after them.
        assertEquals("%PRJ%/../.." + file.getPath(), relative);
        assertEquals(file, context.derelativize(relative));
    }

    @Test
    public void upNavigationsCanBeDisallowed() throws Exception {
        File base = tmp.getRoot().getCanonicalFile();
        RelativizationContext context = new RelativizationContext(new NamedPath[] {
            new NamedPath("%PRJ%", new File(base, "prj")) }, false);

        String other = new File(base, "other/a.jar").getPath();
        // The file lies outside prj and cannot be reached without going up, so it is returned as
        // its plain absolute path.
        assertEquals(other, context.relativize(new File(other)));

        RelativizablePath path = new RelativizablePath(new File(other));
        path.relativize(context);
        // With no named-path form available, the RelativizablePath keeps no relative path.
        assertEquals(null, path.getRelativePath());
    }
}
