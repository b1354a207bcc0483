package unnamed;

/** A further dependency of the executor component. */
public interface ComponentDependency {
}
