package unnamed;

/** Runs A/B tests. */
public interface AbTester {
}
