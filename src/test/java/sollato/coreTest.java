/*
 * Tests that the `core` class forwards its static `main` and its Object methods to vars in the
 * `sollato.core` namespace, by rebinding or unbinding those vars' roots and checking what the
 * class returns. Var roots are global, so each test restores them in a `finally` block.
 */
package sollato;

import static org.junit.Assert.*;

import clojure.java.api.Clojure;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;
import java.io.StringWriter;
import org.junit.Test;

public class coreTest {
    // Creating an instance initialises the class, which loads the namespace.
    private final core instance = new core();
    private final IFn constantly = Clojure.var("clojure.core", "constantly");

    private static Var var(String name) {
        return (Var) Clojure.var("sollato.core", name);
    }

    @Test
    public void mainPrintsItsArguments() {
        StringWriter out = new StringWriter();
        // Binds `*out*` to the writer for this thread only, so output from `-main` is captured;
        // popping the binding in `finally` restores it even if `main` throws.
        Var.pushThreadBindings(RT.map(RT.OUT, out));
        try {
            core.main(new String[] {"hello", "world"});
        } finally {
            Var.popThreadBindings();
        }
        assertEquals("hello world" + System.lineSeparator(), out.toString());
    }

    @Test
    public void objectMethodsDelegateWhenDefinedElseFallBack() {
        // `constantly` ignores all arguments, so each method returns its fixed value whatever
        // receiver or argument is passed.
        var("-toString").bindRoot(constantly.invoke("first"));
        var("-equals").bindRoot(constantly.invoke(true));
        var("-hashCode").bindRoot(constantly.invoke(42L));
        var("-clone").bindRoot(constantly.invoke("copy"));
        try {
            assertEquals("first", instance.toString());
            // Rebinding after the first call shows the root is read on every call, not cached.
            var("-toString").bindRoot(constantly.invoke("second"));
            assertEquals("second", instance.toString());
            assertTrue(instance.equals(new core()));
            assertEquals(42, instance.hashCode());
            assertEquals("copy", instance.clone());
        } finally {
            // With every var unbound, the assertions below expect default Object behaviour.
            for (String name : new String[] {"-toString", "-equals", "-hashCode", "-clone"})
                var(name).unbindRoot();
        }
        assertTrue(instance.toString().startsWith("sollato.core@"));
        assertTrue(instance.equals(instance));
        assertFalse(instance.equals(new core()));
        assertEquals(System.identityHashCode(instance), instance.hashCode());
        assertThrows(CloneNotSupportedException.class, instance::clone);
    }

    @Test
    public void mainWithoutMainThrows() {
        Var main = var("-main");
        // Keeps the original root so `finally` can restore `-main` for other tests.
        Object root = main.getRawRoot();
        main.unbindRoot();
        try {
            Exception e = assertThrows(UnsupportedOperationException.class,
                    () -> core.main(new String[0]));
            assertEquals("sollato.core/-main not defined", e.getMessage());
        } finally {
            main.bindRoot(root);
        }
    }
}
