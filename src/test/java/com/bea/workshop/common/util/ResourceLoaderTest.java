/*
 * Checks that resource lookups through AbstractResourceConsumer find keys in the bundles of a
 * class and its superclasses, fill in message arguments, and throw IllegalArgumentException for an
 * unknown key.
 */
package com.bea.workshop.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResourceLoaderTest {

    @Test
    public void keysAreFoundUpTheClassChain() {
        // Calc declares nothing, so every lookup goes through Base's methods with a Calc instance.
        Calc calc = new Calc();

        assertEquals("Square Root", calc.label("sqrt"));
        // The argument "World" is substituted into the greeting pattern.
        assertEquals("Hello World!", calc.label("greet", "World"));
        assertEquals("Hello again", ResourceLoader.Static.resource(calc, "again"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void missingKeyIsAnError() {
        new Calc().label("cube");
    }
}

// Resource consumers whose bundles are Base.properties and Calc.properties
class Base extends AbstractResourceConsumer {
    String label(String key) {
        return resource(key);
    }

    String label(String key, Object arg) {
        return resource(key, arg);
    }
}

class Calc extends Base {
}
