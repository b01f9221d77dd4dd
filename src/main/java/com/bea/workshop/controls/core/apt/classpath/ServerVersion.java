/*
 * Server generation passed to getHome: v92 returns the 9.2 home directly.
 */
package com.bea.workshop.controls.core.apt.classpath;

public enum ServerVersion {
    v92,
    v10
}
