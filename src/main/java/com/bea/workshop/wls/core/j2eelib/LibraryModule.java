/*
 * Describes one library archive on disk (EAR, WAR, EJB jar or plain jar). Construction goes
 * through init, which opens the archive, picks the type from the file suffix, takes name and
 * versions from the manifest when present, and merges source and javadoc hints from META-INF
 * property files with caller overrides. getClasspathEntries explodes WAR and EAR archives into a
 * stamped temp slot through explode and looks up each entry's source and javadoc in the merged
 * maps. write emits the XML that the Element constructor reads back, and checkForChanges compares
 * modification times and notifies registered listeners.
 */
package com.bea.workshop.wls.core.j2eelib;

import com.bea.workshop.common.util.DomUtil;
import com.bea.workshop.common.util.fileio.FileUtil;
import com.bea.workshop.common.util.fileio.ManifestUtil;
import com.bea.workshop.common.util.fileio.ZipUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.w3c.dom.Element;

public final class LibraryModule {
	
	/**
	 * Subclass and override libraryArchiveChanged; checkForChanges calls it when the archive's
	 * modification time no longer equals the recorded one.
	 */
	public static class Listener {
		public void libraryArchiveChanged() {
			// empty by default
		}
	}
	public enum Type {
		EAR("ear"), WAR("war"), EJB("ejb"), JAR("jar"); 
		private final String str;
		Type(String str) {
			this.str = str;
		}
		public String toString() {
			return str;
		}
	}
	
	private static final String NL = System.getProperty("line.separator");
	private static final String SRC_MANIFEST_PATH = "meta-inf/source.mf";
	/**
	 * A "*" key is the fallback that getSourceLocation and getJavadocLocation use when no entry
	 * exists for the exact relative path.
	 */
	private static final String SRC_MANIFEST_WILDCARD = "*";
	private static final String JAVADOC_MANIFEST_PATH = "meta-inf/javadoc.mf";
	private static final String JAVADOC_MANIFEST_WILDCARD = "*";
	
	private File					location;
	private long					lastModified;
	private String					name;
	private Type					type;
	private Version					specVersion;
	private Version					implVersion;
	private Map<String, File> 		sourceLocations;			// full set of entries, including overrides and values from SRC_MANIFEST_PATH
	private Map<String, File> 		sourceLocationsOverrides;	// only overrides
	private Map<String, URL> 		javadocLocations;			// full set of entries, including overrides and values from JAVADOC_MANIFEST_PATH
	private Map<String, URL> 		javadocLocationsOverrides;	// only overrides
	/**
	 * Per-module directory holding the numbered extraction slots and the ".stamp" file that
	 * explode manages.
	 */
	private File					tempdir;
	private final boolean[]			fromManifest = new boolean[3];	//  0 true if name is from manifest
									//  1 true if spec version is from manifest
									//  2 true if impl version is from manifest
	
	private HashSet<Listener> 		listeners;
	
	/**
	 * Both maps are copied, so later changes by the caller do not reach this module's overrides;
	 * null maps become empty. Passing true makes tempdir a parent under which a name and version
	 * subdirectory is derived.
	 */
	public LibraryModule(File location, String name, Version specVersion, Version implVersion, Map<String, File> sourceLocations, Map<String, URL> javadocLocations, File tempdir) throws IOException {
		init(location, name, specVersion, implVersion, cloneOrCreate(sourceLocations), cloneOrCreate(javadocLocations), tempdir, true);
	}

	/**
	 * Reads the child elements that write produces; unknown element names are ignored and a
	 * repeated scalar element keeps its last value. The stored temp-dir is used unchanged because
	 * write saved the already-derived directory.
	 */
	public LibraryModule(Element root) throws IOException {
		File location = null;
		String name = null;
		Version specVersion = null;
		Version implVersion = null;
		File   tempdir = null;
		Map<String, File> sourceLocations = new HashMap<String, File>();
		Map<String, URL> javadocLocations = new HashMap<String, URL>();
		for (Element e : DomUtil.elements(root)) {
			String n = e.getNodeName();
			if (n.equals("location")) {
				location = new File(DomUtil.text(e));
			} else if (n.equals("name")) {
				name = DomUtil.text(e);
			} else if (n.equals("specification-version")) {
				specVersion = new Version(DomUtil.text(e));
			} else if (n.equals("implementation-version")) {
				implVersion = new Version(DomUtil.text(e));
			} else if (n.equals("source-location")) {
				String library = e.getAttribute("library");
				File srcloc = new File(DomUtil.text(e));
				sourceLocations.put(library, srcloc);
			} else if (n.equals("javadoc-location")) {
				String library = e.getAttribute("library");
				URL javadocloc = new URL(DomUtil.text(e));
				javadocLocations.put(library, javadocloc);
			} else if (n.equals("temp-dir")) {
				tempdir = new File(DomUtil.text(e));
			}
		}
		init(location, name, specVersion, implVersion, sourceLocations, javadocLocations, tempdir, false);
	}
	
	/**
	 * Manifest values take precedence over the arguments for name and both versions, and the flags
	 * in fromManifest record which ones came from the manifest so write can leave them out.
	 */
	private void init(File location, String name, Version specVersion, Version implVersion, Map<String, File> sourceLocations, Map<String, URL> javadocLocations, File tempdir, boolean genSubDir) throws IOException {
		this.location = location;
		
		ZipFile zip = ZipUtil.open(this.location);
		try {
			String fname = location.getName().toLowerCase();
			if (fname.endsWith(".ear")) {
				type = Type.EAR;
			} else if (fname.endsWith(".war")) {
				type = Type.WAR;
			} else if (fname.endsWith(".jar")) {
				if (ZipUtil.getZipEntry(zip, "meta-inf/ejb-jar.xml") != null) {
					type = Type.EJB;
				} else {
					type = Type.JAR;
				}
			} else {
				// A suffix other than ear, war or jar is rejected here; the finally block still
				// closes the archive.
				throw new IllegalArgumentException();
			}
			
			Map<String, String> manifest = ManifestUtil.readManifest(zip);
			
			String nameFromMf = manifest.get("Extension-Name");
			if (nameFromMf != null) {
				this.name = nameFromMf;
				this.fromManifest[0] = true;
			} else {
				// Used only without an Extension-Name attribute: the caller's name, or else the
				// file name without its extension.
				this.name = (name != null) ? name : FileUtil.getNameWithoutExtension(this.location);
			}
			String specVersionFromMf = manifest.get("Specification-Version");
			if (specVersionFromMf != null) {
				this.specVersion = new Version(specVersionFromMf);
				this.fromManifest[1] = true;
			} else {
				this.specVersion = specVersion;
			}
			String implVersionFromMf = manifest.get("Implementation-Version");
			if (implVersionFromMf != null) {
				this.implVersion = new Version(implVersionFromMf);
				this.fromManifest[2] = true;
			} else {
				this.implVersion = implVersion;
			}
			
			this.sourceLocations = new HashMap<String, File>();
			// Held by reference, so getSourceLocations(true) and write see exactly the overrides
			// passed in, not the manifest entries.
			sourceLocationsOverrides = sourceLocations;
			Map<String, String> sourceManifest = readPropertiesFile(zip, SRC_MANIFEST_PATH);
			for (Map.Entry<String, String> entry : sourceManifest.entrySet()) {
				// Relative paths resolve against the archive's directory, so "src" listed in a jar
				// at /libs/a.jar becomes /libs/src.
				File path = toFile(location.getParentFile(), entry.getValue());
				this.sourceLocations.put(entry.getKey(), path);
			}
			// Applied after the manifest entries so an override replaces a manifest value with the
			// same key.
			this.sourceLocations.putAll(sourceLocations);
			
			this.javadocLocations = new HashMap<String, URL>();
			javadocLocationsOverrides = javadocLocations;
			Map<String, String> javadocManifest = readPropertiesFile(zip, JAVADOC_MANIFEST_PATH);
			for (Map.Entry<String, String> entry : javadocManifest.entrySet()) {
				String value = entry.getValue();
				URL url;
				// A value containing "://" is taken as a URL; anything else is a file path,
				// resolved like source paths and turned into a file URL.
				if (value.contains("://")) {
					url = new URL(value);
				} else {
					url = toFile(location.getParentFile(), value).toURL();
				}
				this.javadocLocations.put(entry.getKey(), url);
			}
			this.javadocLocations.putAll(javadocLocations);
			
			// For name "mylib", spec version "1.0" and no implementation version the subdirectory
			// is "mylib_1.0"; a missing version adds no underscore.
			if (genSubDir) {
				StringBuilder buf = new StringBuilder();
				buf.append(this.name);
				if (this.specVersion != null) {
					buf.append('_');
					buf.append(this.specVersion.toString());
				}
				if (this.implVersion != null) {
					buf.append('_');
					buf.append(this.implVersion.toString());
				}
				this.tempdir = new File(tempdir, buf.toString());
			} else {
				this.tempdir = tempdir;
			}
		} finally {
			try {
				zip.close();
			} catch (IOException e) {
				// ignore
			}
		}
		
		// Recorded after construction; checkForChanges compares against it to detect a replaced
		// archive.
		this.lastModified = this.location.lastModified();
		
		this.listeners = new HashSet<Listener>();
	}
	
	public File getLocation() {
		return location;
	}
	
	public String getName() {
		return name;
	}

	public boolean isNameModifiable() {
		return !this.fromManifest[0];
	}
	
	public Type getType() {
		return type;
	}
	
	public Version getSpecificationVersion() {
		return specVersion;
	}
	
	public boolean isSpecificationVersionModifiable() {
		return !this.fromManifest[1];
	}
	
	public Version getImplementationVersion() {
		return implVersion;
	}

	public boolean isImplementationVersionModifiable() {
		return !this.fromManifest[2];
	}
	
	public Map<String, File> getSourceLocations() {
		return getSourceLocations(false);
	}
	
	/**
	 * Read-only views over the backing maps, not snapshots.
	 */
	public Map<String, File> getSourceLocations(boolean overridesOnly) {
		if (overridesOnly) {
			return Collections.unmodifiableMap(this.sourceLocationsOverrides);
		} else {
			return Collections.unmodifiableMap(this.sourceLocations);
		}
	}
	
	public File getSourceLocation(String library) {
		File file = this.sourceLocations.get(library);
		if (file == null) {
			file = this.sourceLocations.get(SRC_MANIFEST_WILDCARD);
		}
		return file;
	}
	
	public Map<String, URL> getJavadocLocations() {
		return getJavadocLocations(false);
	}
	
	public Map<String, URL> getJavadocLocations(boolean overridesOnly) {
		if (overridesOnly) {
			return Collections.unmodifiableMap(this.javadocLocationsOverrides);
		} else {
			return Collections.unmodifiableMap(this.javadocLocations);
		}
	}
	
	public URL getJavadocLocation(String library) {
		URL url = this.javadocLocations.get(library);
		if (url == null) {
			url = this.javadocLocations.get(JAVADOC_MANIFEST_WILDCARD);
		}
		return url;
	}
	
	/// listing classpath entries ///
	
	public List<ClasspathEntry> getClasspathEntries() throws IOException {
		// WAR and EAR archives are exploded first so nested jars and class folders exist as files;
		// a jar or EJB jar is its own single entry. Entry order follows the branch below: lib
		// jars, then the classes folder, then (for EAR) the EJB modules.
		List<ClasspathEntry> cp = new ArrayList<ClasspathEntry>();
		if (this.type == Type.WAR) {
			File f, root = this.explode();
			f = new File(root, "WEB-INF/lib");
			if (f.exists()) {
				for (File child : f.listFiles()) {
					// The suffix test is case-insensitive; jars come in whatever order listFiles
					// returns.
					if (child.getPath().toLowerCase().endsWith(".jar")) {
						cp.add(createClasspathEntry(root, child));
					}
				}
			}
			f = new File(root, "WEB-INF/classes");
			if (f.exists()) {
				cp.add(createClasspathEntry(root, f));
			}
		} else if (this.type == Type.EJB || this.type == Type.JAR) {
			// Relative to the parent directory, so the lookup key is the archive's own file name.
			File parent = this.location.getParentFile();
			cp.add(createClasspathEntry(parent, this.location));
		} else if (this.type == Type.EAR) {
			File f, root = this.explode();
			f = new File(root, "APP-INF/lib");
			if (f.exists()) {
				for (File child : f.listFiles()) {
					if (child.getPath().toLowerCase().endsWith(".jar")) {
						cp.add(createClasspathEntry(root, child));
					}
				}
			}
			f = new File(root, "APP-INF/classes");
			if (f.exists()) {
				cp.add(createClasspathEntry(root, f));
			}
			f = new File(root, "META-INF/application.xml");
			if (f.exists()) {
				// Each ejb element under a module element in application.xml names a path inside
				// the exploded EAR, trimmed of surrounding whitespace.
				for (Element e1 : DomUtil.elements(DomUtil.root(f), "module")) {
					for (Element e2 : DomUtil.elements(e1, "ejb")) {
						f = new File(root, DomUtil.text(e2).trim());
						cp.add(createClasspathEntry(root, f));
					}
				}
			}
		} else {
			String msg = "Unknown library module type: " + this.type;
			throw new IllegalArgumentException(msg);
		}
		return cp;
	}
	
	/**
	 * The relative path doubles as the key into the source and javadoc maps, with the "*" entry as
	 * fallback; either result may be null.
	 */
	private ClasspathEntry createClasspathEntry(File root, File path) {
		String relative = FileUtil.getRelativePath(path, root);
		File source = getSourceLocation(relative);
		URL javadoc = getJavadocLocation(relative);
		return new ClasspathEntry(path, relative, source, javadoc);
	}
	
	/// unzipping ///

	public boolean exists() {
		return this.location.exists();
	}
	
	/**
	 * Reuses an earlier extraction when the stamp records the archive's current modification time;
	 * otherwise clears tempdir and unzips into a fresh numbered slot. Synchronized so that two
	 * callers cannot extract into the same directory at once.
	 */
	public synchronized File explode() throws IOException {
		File stamp = new File(this.tempdir, ".stamp");
		if (stamp.exists()) {
			DataInputStream in = new DataInputStream(new FileInputStream(stamp));
			int slot = -1;
			long lastModified = -1;
			try {
				slot = in.readInt();
				lastModified = in.readLong();
			} catch (IOException e) {
				// ignore
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
			// If reading the stamp fails, lastModified stays -1 and slot -1, which never equals a
			// real modification time, so the archive is extracted again.
			if (this.location.lastModified() == lastModified) {
				return new File(this.tempdir, String.valueOf(slot));
			}
		}
		FileUtil.delete(this.tempdir, true);
		int slot = 1;
		File dest;
		// Picks the lowest slot number whose directory is absent, starting from 1.
		while ((dest = new File(this.tempdir, String.valueOf(slot))).exists()) {
			slot++;
		}
		ZipUtil.unzip(this.location, dest);
		// The stamp is an int slot followed by a long modification time, written only after unzip
		// returns, so a failed unzip leaves no stamp for the new time.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(stamp));
		try {
			out.writeInt(slot);
			out.writeLong(this.location.lastModified());
			out.flush();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				// ignore
			}
		}
		return dest;
	}
	
	public void addListener(Listener listener) {
		synchronized (this.listeners) {
			this.listeners.add(listener);
		}
	}
	
	public void removeListener(Listener listener) {
		synchronized (this.listeners) {
			this.listeners.remove(listener);
		}
	}
	
	/**
	 * Listeners are copied under the lock and called outside it, so a callback can add or remove
	 * listeners without changing the set being iterated.
	 */
	private void notifyListeners() {
		List<Listener> copy;
		synchronized (this.listeners) {
			copy = new ArrayList<Listener>(this.listeners);
		}
		for (Listener listener : copy) {
			listener.libraryArchiveChanged();
		}
	}
	
	/**
	 * Shares the monitor of explode, so the recorded time is not updated while an extraction runs;
	 * listeners are notified after the lock is released.
	 */
	void checkForChanges() {
		boolean notify = false;
		synchronized (this) {
			long actualLastModified = this.location.lastModified();
			if (actualLastModified != this.lastModified) {
				this.lastModified = actualLastModified;
				notify = true;
			}
		}
		if (notify) {
			notifyListeners();
		}
	}
	
	/// dumping ///
	
	public void write(Writer w) throws IOException {
		// Output is one library-module element matching what the Element constructor parses.
		w.write("  <library-module>"); w.write(NL);
		w.write("    <location>"); w.write(escape(location.getPath())); w.write("</location>"); w.write(NL);
		// Values taken from the manifest are skipped because init reads them from the archive
		// again on load.
		if (isNameModifiable()) {
			w.write("    <name>"); w.write(escape(this.name)); w.write("</name>"); w.write(NL);
		}
		if (isSpecificationVersionModifiable() && this.specVersion != null) {
			w.write("    <specification-version>"); w.write(escape(this.specVersion.toString())); w.write("</specification-version>"); w.write(NL);
		}
		if (isImplementationVersionModifiable() && this.implVersion != null) {
			w.write("    <implementation-version>"); w.write(escape(this.implVersion.toString())); w.write("</implementation-version>"); w.write(NL);
		}
		// Only overrides are written; manifest entries are re-derived when the archive is opened
		// again.
		for (Map.Entry<String, File> entry : this.sourceLocationsOverrides.entrySet()) {
			w.write("    <source-location library=\""); w.write(escape(entry.getKey())); w.write("\">"); w.write(escape(entry.getValue().getAbsolutePath())); w.write("</source-location>"); w.write(NL);
		}
		for (Map.Entry<String, URL> entry : this.javadocLocationsOverrides.entrySet()) {
			w.write("    <javadoc-location library=\""); w.write(escape(entry.getKey())); w.write("\">"); w.write(escape(entry.getValue().toExternalForm())); w.write("</javadoc-location>"); w.write(NL);
		}
		// Written as the derived directory, and the Element constructor passes false to init so no
		// second name and version level is added.
		w.write("    <temp-dir>"); w.write(escape(tempdir.getAbsolutePath())); w.write("</temp-dir>"); w.write(NL);
		w.write("  </library-module>"); w.write(NL);
	}
	
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append(this.name);
		buf.append(",spec-version:");
		if (this.specVersion != null) {
			buf.append(this.specVersion.toString());
		}
		buf.append(",impl-version:");
		if (this.implVersion != null) {
			buf.append(this.implVersion.toString());
		}
		buf.append(",location:");
		buf.append(this.location.getAbsolutePath());
		return buf.toString();
	}
	
	// static utility methods
	
	private static String escape(String s) {
		// The ampersand is replaced first; otherwise "<" would become "&lt;" and then "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * Returns an empty map when the entry is absent, so init can iterate the result either way.
	 */
	private static Map<String, String> readPropertiesFile(ZipFile zip, String path) throws IOException {
		Map<String, String> res = new HashMap<String, String>();
		ZipEntry zipentry = ZipUtil.getZipEntry(zip, path);
		if (zipentry != null) {
			Properties props = new Properties();
			InputStream in = zip.getInputStream(zipentry);
			try {
				props.load(in);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
			for (Map.Entry entry : props.entrySet()) {
				res.put((String) entry.getKey(), (String) entry.getValue());
			}
		}
		return res;
	}
	
	private static <T> Map<String, T> cloneOrCreate(Map<String, T> map) {
		if (map == null) {
			return new HashMap<String, T>();
		} else {
			return new HashMap<String, T>(map);
		}
	}
	
	/**
	 * Absolute paths are kept as they are; relative ones are resolved against base.
	 */
	private static File toFile(File base, String path) {
		File file = new File(path);
		if (file.isAbsolute()) {
			return file;
		}
		return new File(base, path);
	}

	/**
	 * Returns the version info for the given JAR file, where 
	 * version info is from jar archive's MANIFEST.MF file.
	 * @param jarFile
	 * @return <code>LibraryModuleRef</code>
	 * @throws ZipException
	 * @throws IOException
	 */
	public static LibraryModuleRef getLibVersion( File jarFile) 
		throws ZipException, IOException 
	{
		String extensionName = null;
		String specVersion = null;
		String implVersion = null;
		// A null or missing file skips the manifest and yields a reference with empty name and
		// versions.
		if( jarFile != null && jarFile.exists()) {
			ZipFile zf = new ZipFile( jarFile);
			try {
				Map<String, String> manifest = ManifestUtil.readManifest( zf);
				extensionName = manifest.get( "Extension-Name");
				specVersion = manifest.get( "Specification-Version");
				implVersion = manifest.get( "Implementation-Version");
			}
			finally {
				try {
					zf.close();
				}
				catch( Exception ex) { }				
			}
		}
		// Absent attributes become empty strings, and the reference always allows newer versions.
		return new LibraryModuleRef( 
			extensionName == null ? "" : extensionName, 
			new Version( specVersion == null ? "" : specVersion), 
			new Version( implVersion == null ? "" : implVersion), 
			true );
	}

}
