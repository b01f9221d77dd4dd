package com.bea.workshop.common.util.resources;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * A base class for message classes whose public static String fields are
 * set from the properties file of the same keys.
 */
public abstract class StaticStringResourceBundle {

    /**
     * Loads the bundle (e.g. "x.y.Z" is read from x/y/Z.properties through
     * clazz's class loader) and sets each public static String field of clazz
     * to the value of the key of the same name.
     */
    protected static void initializeMessages(String bundleName, Class<?> clazz) {
        Properties messages = new Properties();
        InputStream in = clazz.getClassLoader().getResourceAsStream(bundleName.replace('.', '/') + ".properties");
        try {
            try {
                messages.load(in);
            } finally {
                in.close();
            }
            for (Field field : clazz.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isPublic(mod) && Modifier.isStatic(mod) && field.getType() == String.class) {
                    field.setAccessible(true);
                    field.set(null, messages.getProperty(field.getName()));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String bind(String message, Object... bindings) {
        return MessageFormat.format(message, bindings);
    }
}
