/*
 * Immutable record of one classpath element: the file or directory, its path relative to the
 * module root used as a lookup key, and the source location and javadoc URL found for it.
 */
package com.bea.workshop.wls.core.j2eelib;

import java.io.File;
import java.net.URL;

public final class ClasspathEntry {
	
	private final File 				location;
	private final String 			relativePath;
	private final File 				sourceLocation;
	private final URL 				javadocLocation;
	
	public ClasspathEntry(File location, String relativePath, File sourceLocation, URL javadocLocation) {
		this.location = location;
		this.relativePath = relativePath;
		this.sourceLocation = sourceLocation;
		this.javadocLocation = javadocLocation;
	}

	public File getLocation() {
		return location;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public File getSourceLocaton() {
		return sourceLocation;
	}

	public URL getJavadocLocation() {
		return javadocLocation;
	}
	
}
