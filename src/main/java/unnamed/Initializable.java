/*
 * Contract for objects with a single no-argument initialize step.
 */
package unnamed;

public interface Initializable {

  void initialize();
}
