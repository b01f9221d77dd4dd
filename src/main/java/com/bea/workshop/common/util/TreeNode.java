package com.bea.workshop.common.util;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Generic utility class to represent a tree. Each node in the tree has
 * * a name
 * * a map of attributes (string keys, object values)
 * * a list of children (ordered)
 * Lastly, there's support for reading/writing this structure from/to an xml file.
 */
public final class TreeNode {
	/**
	 * Platform line separator, so written files differ in line endings between systems.
	 */
	private static final String NL = System.getProperty("line.separator");

	private String name;
	/**
	 * Backing collections; the read-only views below reflect later changes made through the
	 * setters and add/remove methods.
	 */
	private final Map<String, Object> attributes;
	private final Map<String, Object> attributesReadOnly;
	private final List<TreeNode> children;
	private final List<TreeNode> childrenReadOnly;

	/**
	 * Default constructor
	 */
	public TreeNode() {
		this.attributes = new HashMap<String, Object>();
		this.attributesReadOnly = Collections.unmodifiableMap(attributes);
		this.children = new ArrayList<TreeNode>();
		this.childrenReadOnly = Collections.unmodifiableList(children);
	}

	/**
	 * Constructor that sets the name of the node
	 * @param name
	 */
	public TreeNode(String name) {
		this();
		this.name = name;
	}

	/**
	 * Constructor that sets the name of the node
	 * and adds it to the specified parent node
	 * @param name
	 * @param parent
	 */
	public TreeNode(String name, TreeNode parent) {
		this();
		this.name = name;
		// The new node is appended after the parent's existing children.
		parent.addChildNode(this);
	}

	/**
	 * Get the name of the TreeNode
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name of the TreeNode
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Return a read-only map of attribute name (String key) to attribute
	 * value (Object value).
	 */
	public Map<String, Object> getAttributes() {
		return attributesReadOnly;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	/**
	 * Return the ordered list of child nodes
	 */
	public List<TreeNode> getChildNodes() {
		return childrenReadOnly;
	}

	/**
	 * Get the ordered list of child nodes that have the specified name
	 * @param name
	 */
	public List<TreeNode> getChildNodes(String name) {
		ArrayList<TreeNode> res = new ArrayList<TreeNode>();
		for (TreeNode node : children) {
			// Every child must have a non-null name here, since equals is called on it.
			if (node.getName().equals(name)) {
				res.add(node);
			}
		}
		return res;
	}

	/**
	 * Get the first child node that has the specified name
	 * @param name
	 * @return null if not found
	 */
	public TreeNode getChildNode(String name) {
		for (TreeNode node : children) {
			if (node.getName().equals(name)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Appends the node to the list of children
	 * @param node
	 */
	public void addChildNode(TreeNode node) {
		children.add(node);
	}

	/**
	 * Removes the specified child node.
	 * @param node
	 */
	public void removeChildNode(TreeNode node) {
		// TreeNode does not override equals, so only this exact instance is removed.
		children.remove(node);
	}

	/**
	 * Reads/deserializes the tree from an xml file.
	 * @param r
	 * @throws IOException
	 */
	public void read(Reader r) throws IOException {
		read(DomUtil.root(r));
	}

	/**
	 * Values read are added to what the node already holds; nothing is cleared first. Attribute
	 * values come back as Strings whatever type was written.
	 */
	private void read(Element el) {
		this.name = el.getAttribute("name");

		for (Element x : DomUtil.elements(el, "attribute")) {
			String name = x.getAttribute("name");
			String value = x.getAttribute("value");
			attributes.put(name, value);
		}

		// Children are appended in the order DomUtil.elements returns them.
		for (Element x : DomUtil.elements(el, "node")) {
			TreeNode node = new TreeNode();
			node.read(x);
			children.add(node);
		}
	}

    /**
     * Writes/serializes the tree to an xml file
     * @param w
     * @throws IOException
     */
    public void write(Writer w) throws IOException {
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        w.write(NL);
        write(w, "");
    }

    /**
     * Each nesting level indents two more spaces. A null name is written as an empty string.
     */
    private void write(Writer w, String indent) throws IOException {
        w.write(indent);
        w.write("<node name=\"");
        w.write(escape(name == null ? "" : name));
        w.write("\">");
        w.write(NL);

        String subindent = indent + "  ";
        // Attribute order follows HashMap iteration, so it can differ between writes of equal
        // trees.
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            w.write(subindent);
            w.write("<attribute name=\"");
            w.write(escape(entry.getKey()));
            w.write("\" value=\"");
            // Every attribute value must be non-null; it is written through toString().
            w.write(escape(entry.getValue().toString()));
            w.write("\"/>");
            w.write(NL);
        }

        for (TreeNode child : children) {
            child.write(w, subindent);
        }

        w.write(indent);
        w.write("</node>");
        w.write(NL);
    }

    /**
     * Escapes the characters that are not allowed verbatim in an xml attribute value.
     */
    private static String escape(String s) {
        // Only &, <, > and " are replaced; all other characters, newlines included, are copied
        // unchanged.
        StringBuilder buf = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': buf.append("&amp;"); break;
            case '<': buf.append("&lt;"); break;
            case '>': buf.append("&gt;"); break;
            case '"': buf.append("&quot;"); break;
            default:  buf.append(c);
            }
        }
        return buf.toString();
    }
}
