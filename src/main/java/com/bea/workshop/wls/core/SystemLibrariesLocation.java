/*
 * Describes one root directory for system libraries: its display label, description, the path
 * variable name that SystemLibrary encodes as a %NAME% prefix, and the directory itself. The
 * directory is canonicalized once in the constructor, and nothing can change any of these values
 * afterwards.
 */
package com.bea.workshop.wls.core;

import com.bea.workshop.common.util.fileio.FileUtil;

import java.io.File;

public final class SystemLibrariesLocation {
	
	private final String label;
	private final String description;
	private final String pathVariable;
	private final File path;
	
	public SystemLibrariesLocation(final String label, final String description, final String pathVariable,
                                   final File path) {
		this.label = label;
		this.description = description;
		this.pathVariable = pathVariable;
		this.path = FileUtil.canonicalize(path);
	}

	public String getLabel() {
		return label;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getPathVariable() {
		return pathVariable;
	}
	
	public File getPath() {
		return path;
	}
}
