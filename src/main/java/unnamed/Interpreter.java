/*
 * Evaluates a script expression Value to its result; NativeFunction implementations are given one
 * along with their arguments.
 */
package unnamed;

/** Runs script code: gives the value an expression evaluates to. */
public interface Interpreter {
    Value evaluate(Value expression);
}
