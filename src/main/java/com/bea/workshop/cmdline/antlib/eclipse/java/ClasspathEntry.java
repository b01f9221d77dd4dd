package com.bea.workshop.cmdline.antlib.eclipse.java;

import java.io.File;

/**
 * Represents a classpath entry. These are the possible simple types: <br>
 * 
 * <pre>
 * Type      Entity
 * ------------------------------
 * FILE      a File instance
 * PROJECT   an Eclipse project name
 * </pre>
 * 
 * This class is designed to encapsulate the output of a
 * {@link IContainerResolver}.
 */
public final class ClasspathEntry
{

    /**
     * The classpath entry type.
     */
    public enum Type
    {
        FILE, PROJECT
    }

    /**
     * Nothing ties the entity to the type. Callers cast FILE entities to File and PROJECT entities
     * to String, so the general constructor must keep that pairing.
     */
    private final Type type;
    private final Object entity;

    public ClasspathEntry( final Type type, final Object entity )
    {
        this.type = type;
        this.entity = entity;
    }

    public ClasspathEntry( final File file )
    {
        this( Type.FILE, file );
    }

    public ClasspathEntry( final String pjname )
    {
        this( Type.PROJECT, pjname );
    }

    public Type getType()
    {
        return this.type;
    }

    public Object getEntity()
    {
        return this.entity;
    }

}
