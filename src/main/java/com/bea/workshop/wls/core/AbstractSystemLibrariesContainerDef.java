/*
 * Holds the mutable list of system libraries and moves it to and from an XML document whose root
 * is system-libraries with one library child per entry. load appends entries parsed from a stream,
 * or two built-in defaults when there is no stream or the XML fails to parse, and save writes the
 * current list back in the same element and attribute form. Every method that touches the list is
 * synchronized on this object, so loading, saving and editing never interleave.
 */
package com.bea.workshop.wls.core;

import com.bea.workshop.common.util.DomUtil;
import com.bea.workshop.common.util.XmlParseException;
import com.bea.workshop.common.util.fileio.XmlWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

/**
 * System libraries definition class.
 */
public abstract class AbstractSystemLibrariesContainerDef {
	
	public static final String METADATA_FILE_NAME = "com.bea.workshop.wls.core.systemlibs.xml";
	public static final String METADATA_FILE_PATH = ".settings/" + METADATA_FILE_NAME;
	
	private static final String WLS_VERSION_9_2 = "9.2";
	
	private static final String EL_LIBRARY = "library";
	private static final String EL_SYSTEM_LIBRARIES = "system-libraries";
	
	private static final String ATTR_JAVADOC = "javadoc";
	private static final String ATTR_SOURCE = "source";
	private static final String ATTR_PATH = "path";
	
	private final List<SystemLibrary> libraries = new ArrayList<SystemLibrary>(); 
	/**
	 * Wraps the same backing list, so it reflects every later add, remove or load without being
	 * rebuilt.
	 */
	private final List<SystemLibrary> librariesReadOnly = Collections.unmodifiableList(libraries); 

	
	/**
	 * Returns a read-only view of system libraries registered with this
	 * definition object. Calls of any modifying methods of the returned list
	 * will result in an {@link UnsupportedOperationException}.
	 * 
	 * @return read-only list of system libraries
	 */
	public synchronized List<SystemLibrary> getLibraries() {
		return librariesReadOnly;
	}

	/**
	 * Copies the given elements into the backing list, so later changes to the argument list do
	 * not affect this definition.
	 */
	public synchronized void setLibraries(final List<SystemLibrary> libraries) {
		this.libraries.clear();
		this.libraries.addAll(libraries);
	}

	public synchronized void addLibrary(final SystemLibrary library) {
		if (library == null) throw new IllegalArgumentException();
		this.libraries.add(library);
	}

	public synchronized void removeLibrary(final SystemLibrary library) {
		if (library == null) throw new IllegalArgumentException();
		// Removes only the first matching entry.
		this.libraries.remove(library);
	}

	/**
	 * Appends to whatever the list already holds; it does not clear it first.
	 */
	protected synchronized void load(InputStream in, final String wlsVersion) {
		boolean useDefaultLibraries = true;
		
		if (in != null) {
			final Reader reader= new InputStreamReader(in);
			try {
				for (Element elLibrary: DomUtil.elements(DomUtil.root(reader))) {
					String path = null;
					String sourceLocation = null;
					String javadocLocation = null;

					path = elLibrary.getAttribute(ATTR_PATH).trim();
					// A library element without a path, or with only whitespace, is skipped
					// because DOM returns an empty string for a missing attribute.
					if (path.length() == 0) continue;

					sourceLocation = elLibrary.getAttribute(ATTR_SOURCE).trim();
					// A blank source becomes null so that save later omits the attribute instead
					// of writing an empty one.
					if (sourceLocation.trim().length() == 0) sourceLocation = null;
					
					javadocLocation = elLibrary.getAttribute(ATTR_JAVADOC).trim();
					if (javadocLocation.trim().length() == 0) javadocLocation = null;

					final SystemLibrary syslib = new SystemLibrary(path, sourceLocation, javadocLocation);
					this.libraries.add(syslib);
				}
				// Reached once the whole document has parsed, even if it had no library elements,
				// so an empty but valid file suppresses the defaults.
				useDefaultLibraries = false;
			} catch (final XmlParseException e) {} // bad XML will simply default to default defs
		}
		// Example: with no stream and wlsVersion "10.0", the list gains server/lib/api.jar and
		// server/lib/wls-api.jar, the latter with the docs100 javadoc URL.
		if (useDefaultLibraries && wlsVersion != null) {
			SystemLibrary lib = null;
			
			// Add API's to the list.
			lib = new SystemLibrary("server/lib/api.jar", null, "http://java.sun.com/j2ee/1.4/docs/api");
			libraries.add(lib);

			// Only the exact string "9.2" selects the 9.2 javadoc URL; any other non-null version
			// gets the other one.
			final String wlsApiJavadocURL = wlsVersion.equals(WLS_VERSION_9_2) ?
					"http://docs.vendor.example/wls/docs92/javadocs" : "http://docs.vendor.example/wls/docs100/javadocs";  
			lib = new SystemLibrary("server/lib/wls-api.jar", null, wlsApiJavadocURL);
			libraries.add(lib);
		}
	}

	/**
	 * Flushes but does not close the writer or the stream, so the caller keeps ownership of the
	 * stream.
	 */
	protected synchronized void save(OutputStream out) throws IOException {
		XmlWriter xml = new XmlWriter(new OutputStreamWriter(out));
		
		xml.startElement(EL_SYSTEM_LIBRARIES);
		for (SystemLibrary lib: this.libraries) {
			xml.startElement(EL_LIBRARY);
			xml.addAttribute(ATTR_PATH, lib.getLibraryPath().toString());
			
			String sourceLocation = lib.getSourceLocation();
			if (sourceLocation != null) {
				xml.addAttribute(ATTR_SOURCE, sourceLocation);
			}

			String javadocLocation = lib.getJavadocLocation();
			if (javadocLocation != null) {
				xml.addAttribute(ATTR_JAVADOC, javadocLocation);
			}

			xml.endElement();
		}

		xml.endElement();
		xml.flush();
	}
}
