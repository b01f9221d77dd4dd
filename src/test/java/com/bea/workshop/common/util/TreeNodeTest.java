/*
 * Round-trips a small TreeNode tree through write and read, checking that names, attributes with
 * XML-special characters, child order and lookup by name all survive.
 */
package com.bea.workshop.common.util;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class TreeNodeTest {

    @Test
    public void treeIsReadBackAsWritten() throws Exception {
        TreeNode root = new TreeNode("workspace");
        // The value holds <, & and quotes, which must be escaped on write and restored on read.
        root.setAttribute("note", "<a & \"b\">");
        TreeNode projects = new TreeNode("projects", root);
        new TreeNode("web", projects).setAttribute("location", "%WS%/web");
        new TreeNode("util", projects);
        StringWriter out = new StringWriter();
        root.write(out);

        // An empty node is filled in by read.
        TreeNode read = new TreeNode();
        read.read(new StringReader(out.toString()));

        assertEquals("workspace", read.getName());
        assertEquals("<a & \"b\">", read.getAttribute("note"));
        TreeNode readProjects = read.getChildNode("projects");
        // Children come back in the order they were added.
        assertEquals("web", readProjects.getChildNodes().get(0).getName());
        assertEquals("util", readProjects.getChildNodes().get(1).getName());
        assertEquals("%WS%/web", readProjects.getChildNode("web").getAttribute("location"));
        // getChildNodes with a name counts only children of that name.
        assertEquals(1, read.getChildNodes("projects").size());
    }
}
