/*
 * Loads a workspace description that was exported to a UTF-8 file, then answers queries about it:
 * the workspace folder, each project's folder, and the path variable names used anywhere in the
 * data. The constructor reads the whole file into a tree, maps every child of the "projects" node
 * to a folder through derelativize, and walks the tree once to gather variable names. All of this
 * is done before any query, so the getters only look up values. Adapters for a fixed set of
 * interface names are built by reflection on first request and cached in a per-instance map.
 */
package com.bea.workshop.cmdline.antlib.eclipse;

import com.bea.workshop.cmdline.antlib.eclipse.java.IJavaWorkspaceMetadata;
import com.bea.workshop.cmdline.antlib.eclipse.java.StandinJavaWorkspaceMetadata;
import com.bea.workshop.cmdline.antlib.eclipse.wtp.IServerRuntimeMetadata;
import com.bea.workshop.cmdline.antlib.eclipse.wtp.StandinServerRuntimeMetadata;
import com.bea.workshop.common.util.TreeNode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;

/**
 * Implementation of {@link IWorkspaceMetadata} that operates with metadata
 * exported to a file from an existing workspace.
 */
public final class StandinWorkspaceMetadata implements IWorkspaceMetadata
{

    private static final String UTF8_ENCODING = "UTF-8"; //$NON-NLS-1$

    /**
     * Maps an interface's class name to the class name of the implementation that getAdapter
     * builds for it; requests for names not listed here get null.
     */
    private static final Map<String, String> ADAPTERS;

    static
    {
        ADAPTERS = new HashMap<String, String>();

        ADAPTERS
                .put( IJavaWorkspaceMetadata.class.getName(),
                        StandinJavaWorkspaceMetadata.class.getName() );
        ADAPTERS
                .put(
                        "com.bea.workshop.wls.antlib.j2eelibraries.ILibraryModuleRegistryProvider", //$NON-NLS-1$
                        "com.bea.workshop.wls.antlib.j2eelibraries.StandinLibraryModuleRegistryProvider" ); //$NON-NLS-1$

        ADAPTERS.put( IServerRuntimeMetadata.class.getName(), StandinServerRuntimeMetadata.class.getName() );
    }

    private final ImportContext context;
    private final TreeNode root;
    private final File wsdir;
    private final Map<String, File> pjdirs;
    private final Set<String> pathVars;
    private final Set<String> pathVarsReadOnly;
    /**
     * Adapters already built, keyed by interface class name, so each type is built at most once
     * per instance.
     */
    private final Map<String, Object> adapters;

    public StandinWorkspaceMetadata( final File mdfile, final ImportContext context )
    {
        this.context = context;
        this.root = new TreeNode();
        this.pjdirs = new HashMap<String, File>();
        this.pathVars = new HashSet<String>();
        // A read-only view over the live pathVars set, so names added later by findPathVariables
        // show through it without copying.
        this.pathVarsReadOnly = Collections.unmodifiableSet( this.pathVars );
        this.adapters = new HashMap<String, Object>();

        final String wsdirpath = context.getProperty( ImportContext.WORKSPACE_DIR_PROP, false );
        if( wsdirpath == null )
        {
            // With no workspace property set, the folder holding the metadata file is taken as the
            // workspace folder.
            this.wsdir = mdfile.getParentFile();
        }
        else
        {
            this.wsdir = new File( wsdirpath );
        }

        InputStream in = null;
        try
        {
            in = new FileInputStream( mdfile );
            in = new BufferedInputStream( in );

            // The file must be fully read into root before the project and variable passes below,
            // which walk this tree.
            this.root.read( new InputStreamReader( in, UTF8_ENCODING ) );
        }
        catch( final IOException e )
        {
            // Read failures become BuildException so the Ant build stops with the I/O cause
            // attached.
            throw new BuildException( e );
        }
        finally
        {
            if( in != null )
            {
                try
                {
                    // Errors on close are ignored because the data has already been read or a
                    // BuildException is already on its way out.
                    in.close();
                }
                catch( final Exception e )
                {
                }
            }
        }

        final TreeNode pjmd = this.root.getChildNode( "projects" ); //$NON-NLS-1$
        for( final TreeNode node : pjmd.getChildNodes() )
        {
            final String pjname = node.getName();
            final String location = (String) node.getAttribute( "location" ); //$NON-NLS-1$

            // A location in "%VAR%rest" form is resolved against the property VAR; any other
            // location is used as a plain path.
            this.pjdirs.put( pjname, derelativize( location ) );
        }

        findPathVariables( this.root, this.pathVars );
    }

    /**
     * Paths in "%NAME%rest" form are resolved against the context property NAME. For
     * "%FOO%/lib/a.jar", var is "FOO" and relpath is "/lib/a.jar", and the result is File(value of
     * FOO, "/lib/a.jar"). If that file does not exist, a warning is logged and the file is still
     * returned.
     */
    public File derelativize( final String path ) throws BuildException
    {
        File f;

        if(path.startsWith("%"))
        {
            final int second = path.indexOf('%', 1);
            final String var = path.substring(1, second);
            final String relpath = path.substring(second+1);
            final String varval = this.context.getProperty(var);

            f = new File( varval, relpath );
            if(! f.exists())
            {
                final StringBuilder msg = new StringBuilder();
                msg.append("Resolved path does not exist. Make sure that the path variable is correctly specified.\n");
                msg.append("  original: ").append(path).append("\n");
                msg.append("  resolved: ").append(f.getAbsolutePath());
                this.context.warn(msg.toString());
            }
        }
        else
        {
            f = new File( path );
        }

        return f;
    }

    public File getWorkspaceDirectory()
    {
        return this.wsdir;
    }

    public boolean isProjectAvailable( final String pjname )
    {
        return this.pjdirs.containsKey( pjname );
    }

    public File getProjectDirectory( final String pjname )
    {
        final File pjdir = this.pjdirs.get( pjname );
        if( pjdir == null )
        {
            final String msg = "Could not find information about project " + pjname
                    + " in the workspace.";
            // Unknown project names fail the build here, while isProjectAvailable lets callers
            // check first.
            throw new BuildException( msg );
        }

        return pjdir;
    }

    public Set<String> getPathVariables()
    {
        return this.pathVarsReadOnly;
    }

    public TreeNode getContents()
    {
        return this.root;
    }

    public ImportContext getImportContext()
    {
        return this.context;
    }

    @SuppressWarnings( "unchecked" )
    public <T> T getAdapter( final Class<T> type )
    {
        final String tname = type.getName();

        // The cache is checked first, so repeated calls for the same type return the same
        // instance.
        T adapter = (T) this.adapters.get( tname );

        if( adapter == null )
        {
            final String adapterClassName = ADAPTERS.get( tname );
            if( adapterClassName != null )
            {
                try
                {
                    final Class< ? extends T> cl = Class.forName( adapterClassName )
                            .asSubclass( type );
                    // The implementation class must have a public constructor that takes an
                    // IWorkspaceMetadata; it is given this object.
                    final Constructor c = cl.getConstructor( IWorkspaceMetadata.class );
                    adapter = (T) c.newInstance( this );
                    this.adapters.put( tname, adapter );
                }
                catch( final Exception e )
                {
                    // A failure thrown inside the constructor arrives wrapped, so its cause is
                    // rethrown as is when it is unchecked, and wrapped otherwise.
                    final Throwable cause = e.getCause();
                    if( cause != null )
                    {
                        if( cause instanceof RuntimeException )
                        {
                            throw (RuntimeException) cause;
                        }
                        else
                        {
                            throw new RuntimeException( cause.getMessage(), e );
                        }
                    }
                    else
                    {
                        throw new RuntimeException( e );
                    }
                }
            }
        }

        return adapter;
    }

    /**
     * Recursively collects the names found between a leading '%' and the next '%' in string
     * attributes. For example, "%FOO%/x" adds "FOO", while "%" alone and "%abc" with no closing
     * '%' add nothing. Duplicates collapse in the set.
     */
    private static void findPathVariables( final TreeNode node, final Set<String> pathVars )
    {
        for( final Object val : node.getAttributes().values() )
        {
            if( val instanceof String )
            {
                final String strval = (String) val;
                if( strval.startsWith( "%" ) && strval.length() > 1 )
                {
                    final int closingMarker = strval.indexOf( '%', 1 );
                    if( closingMarker != -1 )
                    {
                        pathVars.add( strval.substring( 1, closingMarker ) );
                    }
                }
            }
        }
        for( final TreeNode child : node.getChildNodes() )
        {
            findPathVariables( child, pathVars );
        }
    }

}
