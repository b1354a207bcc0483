/*
 * Base of built-in script functions written in Java and exposed under a fixed name; each call
 * receives the interpreter so that the function can evaluate its own arguments.
 */
package unnamed;

import java.util.List;

/** A function the script interpreter offers under {@link #name}, written in Java. */
public abstract class NativeFunction {
    public final String name;

    protected NativeFunction(String name) {
        this.name = name;
    }

    /** Runs the function with its unevaluated arguments. */
    public abstract Value call(Interpreter interpreter, List<Value> arguments);
}
