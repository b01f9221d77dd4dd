package com.bea.workshop.common.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * The contents of a properties file, in the order of the file. The file is
 * read with the syntax and escapes of java.util.Properties.
 */
public final class PropertyMap extends LinkedHashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public void read(File f) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(f));
        try {
            new Properties() {
                private static final long serialVersionUID = 1L;

                @Override
                public synchronized Object put(Object key, Object value) {
                    PropertyMap.this.put((String) key, (String) value);
                    return super.put(key, value);
                }
            }.load(in);
        } finally {
            in.close();
        }
    }
}
