package com.bea.workshop.cmdline.antlib.eclipse.java;

import java.io.File;

/**
 * An adapter of the {@link com.bea.workshop.cmdline.antlib.eclipse.IWorkspaceMetadata} model that provides additional
 * Java-specific workspace information.
 */
public interface IJavaWorkspaceMetadata
{

    /**
     * Resolve a classpath variable by name.
     * 
     * @param name
     *            the classpath variable name.
     * @return The file to which the classpath variable resolves.
     */
    File resolveClasspathVariable( String name );

    /**
     * Get the location of the default VM.
     * 
     * @return The location of the VM.
     */
    File getDefaultVMLocation();

    /**
     * Get the location of a VM.
     * 
     * @param type
     *            the type of the VM.
     * @param name
     *            the name identifying the VM.
     * @return The location of the VM.
     */
    File getVMLocation( String type, String name );

}
