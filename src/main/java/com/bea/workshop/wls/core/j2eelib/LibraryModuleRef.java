/*
 * Immutable requirement on a library module: a name, optional specification and implementation
 * versions, and whether newer numeric versions satisfy it. match checks a LibraryModule against
 * it, equals and hashCode let it serve as a key, and toString gives a pipe-separated form.
 */
package com.bea.workshop.wls.core.j2eelib;

public final class LibraryModuleRef {

	private final String name;
	private final Version specVersion;
	private final Version implVersion;
	private final boolean allowNewerVersions;
	
	public LibraryModuleRef(String name, Version specVersion, Version implVersion, boolean allowNewerVersions) {
		this.name = name;
		this.specVersion = specVersion;
		this.implVersion = implVersion;
		this.allowNewerVersions = allowNewerVersions;
	}
	
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof LibraryModuleRef)) {
			return false;
		} else {
			LibraryModuleRef ref = (LibraryModuleRef) obj;
			return equals(this.name, ref.name)
				&& equals(this.specVersion, ref.specVersion)
				&& equals(this.implVersion, ref.implVersion)
				&& this.allowNewerVersions == ref.allowNewerVersions;
				
		}
	}
	
	public int hashCode() {
		// A sum of field hashes, with distinct constants standing in for null fields, so refs that
		// are equal under equals hash alike.
		int c = this.allowNewerVersions ? 3 : 5;
		c += this.name != null ? this.name.hashCode() : 7;
		c += this.specVersion != null ? this.specVersion.hashCode() : 11;
		c += this.implVersion != null ? this.implVersion.hashCode() : 13;
		return c;
	}
	
	public String getName() {
		return this.name;
	}
	
	public Version getSpecificationVersion() {
		return this.specVersion;
	}
	
	public Version getImplementationVersion() {
		return this.implVersion;
	}
	
	public boolean getAllowNewerVersions() {
		return this.allowNewerVersions;
	}
	
	/**
	 * The name must match exactly; each version is then checked by the rule below.
	 */
	public boolean match(LibraryModule libmodule) {
		return this.name.equals(libmodule.getName())
			&& match(this.specVersion, libmodule.getSpecificationVersion())
			&& match(this.implVersion, libmodule.getImplementationVersion());
	}
	
	/**
	 * A null requirement accepts any version, and a null module version fails a non-null
	 * requirement. With allowNewerVersions and both versions numeric, required 1.0 accepts 1.2 but
	 * rejects 0.9; otherwise, as with "1.0-beta", the versions must be equal.
	 */
	private boolean match(Version v1, Version v2) {
		if (v1 != null) {
			if (v2 == null) {
				return false;
			} else if (this.allowNewerVersions && v1.isNumeric() && v2.isNumeric()) {
				if (v2.compareTo(v1) < 0) {
					return false;
				}
			} else {
				if (!v1.equals(v2)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Produces "name|spec|impl|flag", e.g. "lib|1.0|null|true" when the implementation version is
	 * null.
	 */
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append(toStringWithNullSupport(this.name));
		buf.append('|');
		buf.append(toStringWithNullSupport(this.specVersion));
		buf.append('|');
		buf.append(toStringWithNullSupport(this.implVersion));
		buf.append('|');
		buf.append(this.allowNewerVersions);
		return buf.toString();
	}
	
	private static boolean equals(Object obj1, Object obj2) {
		if (obj1 == obj2) {
			return true;
		} else if (obj1 == null || obj2 == null) {
			return false;
		} else {
			return obj1.equals(obj2);
		}
	}

	private static String toStringWithNullSupport(Object obj) {
		if (obj == null) {
			return "null";
		} else {
			return obj.toString();
		}
	}
}
