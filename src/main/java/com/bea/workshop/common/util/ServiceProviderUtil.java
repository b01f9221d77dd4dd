/*
 * Finds and instantiates implementations of a given type by reading every META-INF/services/<type
 * name> resource that a class loader can see. Each file is read line by line. Text after '#' is
 * dropped and whitespace is trimmed, and any remaining class name is loaded through the same class
 * loader, checked against the service type and created with its no-argument constructor. The
 * listed checked failures go to an error handler instead of being thrown, so a bad entry or an
 * unreadable file is skipped. The short overload uses this class's own loader and a handler that
 * prints stack traces.
 */
package com.bea.workshop.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

/**
 * A simple implementation of the service provider model: the files
 * META-INF/services/&lt;service class name&gt; are read and every class
 * listed in them is instantiated.
 *
 * Upon attempting to find the service provider, if an error was
 * encountered the supplied IErrorHandler will be notified.
 *
 */
public final class ServiceProviderUtil {

    public interface IErrorHandler {
        public void handleError(Throwable error);
    }

    public static final class DefaultErrorHandler implements IErrorHandler {
        public void handleError(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Prevents instantiation
     */
    private ServiceProviderUtil() {
    }

    /**
     * Implements the service provider model.
     */
    public static <T> Collection<T> getServiceProviders(Class<T> service) {
        // Only providers visible to the loader that loaded this class are found by this overload.
        ClassLoader cl = ServiceProviderUtil.class.getClassLoader();
        IErrorHandler errorHandler = new DefaultErrorHandler();
        return getServiceProviders(service, cl, errorHandler);
    }

    /**
     * Implements the service provider model.
     */
    public static <T> Collection<T> getServiceProviders(Class<T> service, ClassLoader classLoader, IErrorHandler errorHandler) {
        // Providers are added in the order the resources and their lines are read, so a class
        // listed in several files yields several separate instances.
        Collection<T> result = new ArrayList<T>();

        String path = "META-INF/services/"+service.getName();
        Enumeration<URL> resources;
        try {
            resources = classLoader.getResources(path);
        }
        catch (IOException e) {
            errorHandler.handleError(e);
            // When the lookup itself fails, the handler is notified and the empty list is
            // returned.
            return result;
        }
        while (resources.hasMoreElements()) {
            URL url = resources.nextElement();
            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(url.openStream()));
                String line = in.readLine();
                while (line != null) {
                    // For example, the line "  a.b.Impl  # default" becomes "a.b.Impl" after
                    // cutting at '#' and trimming, while a line holding only a comment becomes
                    // empty and is skipped.
                    int iComment = line.indexOf('#');
                    if (iComment >= 0) {
                        line = line.substring(0, iComment);
                    }
                    String clname = line.trim();
                    if (clname.length() > 0) {
                        try {
                            // asSubclass throws ClassCastException when the listed class is not a
                            // subtype of the service, which is reported below instead of being
                            // added.
                            Class<? extends T> cl = classLoader.loadClass(clname).asSubclass(service);
                            result.add(cl.newInstance());
                        } catch (ClassNotFoundException e) {
                            errorHandler.handleError(e);
                        } catch (IllegalAccessException e) {
                            errorHandler.handleError(e);
                        } catch (InstantiationException e) {
                            errorHandler.handleError(e);
                        } catch (ClassCastException e) {
                            errorHandler.handleError(e);
                        }
                    }
                    line = in.readLine();
                }
            } catch (IOException e) {
                // A read error ends this file only, and the loop goes on with the next resource.
                errorHandler.handleError(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        //Ok to ignore
                    }
                }
            }
        }
        return result;

    }
}
