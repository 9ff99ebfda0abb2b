/*
 * Binds a Java class to functions in the sollato.core namespace. Loading the class loads that
 * namespace, and each method then reads its private var on every call, invoking the bound function
 * if there is one or else using the Object default. Because the lookup happens per call,
 * redefining a function takes effect without reloading the class.
 */
package sollato;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * Entry point for the sollato.core namespace. Each method delegates to the
 * matching function in the namespace when it is defined, and otherwise falls
 * back to the default behaviour.
 */
public class core {
    private static final Var mainVar = Var.internPrivate("sollato.core",
            "-main");
    private static final Var equalsVar = Var.internPrivate("sollato.core",
            "-equals");
    private static final Var toStringVar = Var.internPrivate("sollato.core",
            "-toString");
    private static final Var hashCodeVar = Var.internPrivate("sollato.core",
            "-hashCode");
    private static final Var cloneVar = Var.internPrivate("sollato.core",
            "-clone");

    static {
        // Runs once before any method, so the vars can be bound by the time main or an override
        // reads them.
        RT.var("clojure.core", "load").invoke("/sollato/core");
    }

    public static void main(String[] args) {
        Object fn = mainVar.isBound() ? mainVar.get() : null;
        if (fn != null)
            ((IFn) fn).applyTo(RT.seq(args));
        else
            throw new UnsupportedOperationException(
                    "sollato.core/-main not defined");
    }

    @Override
    public Object clone() {
        try {
            Object fn = cloneVar.isBound() ? cloneVar.get() : null;
            // The class does not implement Cloneable, so without a -clone function super.clone()
            // throws CloneNotSupportedException, which reaches the caller through rethrow.
            return fn != null ? ((IFn) fn).invoke(this) : super.clone();
        } catch (Throwable t) {
            // rethrow never returns; its return type only lets this line be written as a throw.
            throw rethrow(t);
        }
    }

    @Override
    public int hashCode() {
        Object fn = hashCodeVar.isBound() ? hashCodeVar.get() : null;
        // The function must return a Number; a Long of 4294967301 is truncated by intValue to 5.
        return fn != null ? ((Number) ((IFn) fn).invoke(this)).intValue() :
            super.hashCode();
    }

    @Override
    public String toString() {
        Object fn = toStringVar.isBound() ? toStringVar.get() : null;
        return fn != null ? (String) ((IFn) fn).invoke(this) : super.toString();
    }

    @Override
    public boolean equals(Object o) {
        Object fn = equalsVar.isBound() ? equalsVar.get() : null;
        // A nil result fails the Boolean unboxing with a NullPointerException.
        return fn != null ? ((Boolean) ((IFn) fn).invoke(this, o)).booleanValue() :
            super.equals(o);
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through unwrapped.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
