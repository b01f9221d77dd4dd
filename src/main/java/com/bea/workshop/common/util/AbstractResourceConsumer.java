package com.bea.workshop.common.util;

/**
 * A base class for clients who wish to retrieve strings from a resource file.
 * <p>
 * For example, if class <code>x.y.Calc</code> extends this class and wishes
 * to print the label "Square Root", the following code could be used:
 * <PRE>
 * System.out.println(resource("sqrt"));
 * </PRE>
 * Suppose that the default implementation of resource() is used (i.e., the
 * one provided by this class.) Furthermore, assume that the resource bundle
 * file is &quot;Calc.properties&quot; which contains the line <pre>
 *   sqrt    Square Root
 * </pre>
 * then this code would print&quot;<code> Square Root</code>&quot;.
 * <p>
 * If the above class x.y.Calc is a subclass of a class x.y.Base which
 * contains the line <pre>
 *   greet   Hello World!
 * </pre>
 * then the code <pre>
 *   System.out.println(resource("greet"));
 * </pre>
 * will print &quot;<code>Hello World!</code>&quot;. This is because the
 * resource bundle for Base will be searched if Calc.properties does not
 * contain the resource.
 * <p>
 * How the resource string is really obtained is up to the implementation
 * of resource(String, Object[]) -- the default implementation simply
 * delegates this work to a private field of type <code>ResourceLoader</code>.
 *
 * @see ResourceLoader
 */
public abstract class AbstractResourceConsumer {
    /**
     * Created per instance; the loader reads its bundles lazily on the first lookup.
     */
    private ResourceLoader loader;

    public AbstractResourceConsumer() {
        // getClass() yields the runtime subclass, so lookups start at the subclass's bundle and
        // then climb its superclasses.
        loader = new ResourceLoader(getClass());
    }

    /**
     * All fixed-arity overloads are final and pack their arguments into an array, so
     * resource(String, Object[]) is the only override point. With no arguments the string still
     * passes through MessageFormat, as ResourceLoader describes.
     */
    protected final String resource(String key) {
        return resource(key, new Object[] {});
    }
    protected final String resource(String key, Object arg1) {
        return resource(key, new Object[] {arg1});
    }
    protected final String resource(String key, Object arg1, Object arg2) {
        return resource(key, new Object[] {arg1, arg2});
    }
    protected final String resource(String key, Object arg1, Object arg2, Object arg3) {
        return resource(key, new Object[] {arg1, arg2, arg3});
    }
    protected final String resource(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        return resource(key, new Object[] {arg1, arg2, arg3, arg4});
    }
    protected final String resource(String key, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        return resource(key, new Object[] {arg1, arg2, arg3, arg4, arg5});
    }


    protected String resource(String key, Object[] args) {
        return loader.resource(key, args);
    }

}
