package com.bea.workshop.wls.core;

import java.io.File;

/**
 * This class represents a system library, i.e. a jar that is part of the server installation.
 * The library path is immutable; source and javadoc locations can be changed.
 *
 * Note: to designate libs inside a WebLogic modules directory, the path is encoded by
 * using the appropriate path variable if needed.
 * 
 * @see #getLibraryPath()
 */
public final class SystemLibrary {
	// See #getLibraryPath() for more details.
	private static final char PATH_VAR_ESCAPE_CHAR = '%';
	/**
	 * String form of the escape character, used for the startsWith checks below.
	 */
	private static final String PATH_VAR_ESCAPE_STRING = "%";
	
	private final String path;
	private String sourceLocation;
	private String javadocLocation;
	
	public SystemLibrary(final String path) {
		this(null, path, null, null);
	}

	public SystemLibrary(final String path, final String sourceLocation, final String javadocLocation) {
		this(null, path, sourceLocation, javadocLocation);
	}
	
	/**
	 * With a path variable, the stored path becomes "%VAR%/path". For example, ("MODULES_DIR",
	 * "a/b.jar") gives "%MODULES_DIR%/a/b.jar". Without one, the path is kept as given.
	 */
	public SystemLibrary(final String pathVariable, final String path, final String sourceLocation,
			final String javadocLocation) {
		if (pathVariable != null) {
			final StringBuilder buf = new StringBuilder();
			buf.append(PATH_VAR_ESCAPE_CHAR);
			buf.append(pathVariable);
			buf.append(PATH_VAR_ESCAPE_CHAR);
			buf.append('/');
			buf.append(path);
			this.path = buf.toString();
		} else {
			this.path = path;
		}
		setSourceLocation(sourceLocation);
		setJavadocLocation(javadocLocation);
	}

	/**
	 * Returns the system library path. If the library resides in a location designated by a path
	 * variable, the path has the following format: %MODULES_DIR%/segment/segment. Otherwise, the
	 * path is relative to server installation directory.
	 * 
	 * @return library path
	 */
	public String getLibraryPath() {
		return path;
	}

	/**
	 * Returns the text between the leading '%' and the next '%'. Returns null when there is no
	 * leading '%' or no closing one. "%%x" yields "".
	 */
	public String getPathVariable() {
		if (path.startsWith(PATH_VAR_ESCAPE_STRING)) {
			final int closingEscape = path.indexOf(PATH_VAR_ESCAPE_CHAR, 1);
			
			if (closingEscape != -1) {
				return path.substring(1, closingEscape);
			}
		}
		return null;
	}
	
	/**
	 * Resolves against the variable's registered location, or against the default location when
	 * there is no variable. Returns null for an unterminated or unknown variable. The install must
	 * be valid, because its lookups throw otherwise.
	 */
	public File getResolvedLibraryPath(final WebLogicServerInstall wlsInstall) {
		if (path.startsWith(PATH_VAR_ESCAPE_STRING)) {
			final int closingEscape = path.indexOf(PATH_VAR_ESCAPE_CHAR, 1);
			
			if (closingEscape == -1) {
				return null;
			}
			
			// The part after the closing escape is relative to the variable's location and may be empty.
			final String pathVar = path.substring(1, closingEscape);
			// "%MODULES_DIR%/a.jar" gives pathVar "MODULES_DIR" and relPath "/a.jar", which File
			// joins under the location. "%MODULES_DIR%" gives relPath "".
			final String relPath = closingEscape == path.length() - 1 ? "" : path.substring(closingEscape + 1);
			
			final SystemLibrariesLocation sysLibsLocation = wlsInstall.getSystemLibrariesLocation(pathVar);
			if (sysLibsLocation == null) {
				return null;
			}
			return new File(sysLibsLocation.getPath(), relPath);
		}
		
		final SystemLibrariesLocation defSysLibsLocation = wlsInstall.getDefaultSystemLibrariesLocation();
		return new File(defSysLibsLocation.getPath(), path);
	}

	/**
	 * The accessors are synchronized because the locations may change after construction.
	 */
	public synchronized String getSourceLocation() {
		return sourceLocation;
	}

	public synchronized void setSourceLocation(final String sourceLocation) {
		this.sourceLocation = sourceLocation;
	}
		
	public synchronized String getJavadocLocation() {
		return javadocLocation;
	}
	
	public synchronized void setJavadocLocation(final String javadocLocation) {
		this.javadocLocation = javadocLocation;
	}
}
