/*
 * Groups an executor with the four service objects that work run on it needs; all are passed in at
 * construction and fixed from then on, none created here.
 */
package unnamed;

import java.util.concurrent.Executor;

/** An executor together with the services that work run on it needs. */
public final class ExecutorComponent {
    public final Executor executor;
    public final AbTester abTester;
    public final InStore inStore;
    public final BgHelper bgHelper;
    public final ComponentDependency componentDependency;

    public ExecutorComponent(Executor executor, AbTester abTester, InStore inStore, BgHelper bgHelper,
                             ComponentDependency componentDependency) {
        this.executor = executor;
        this.abTester = abTester;
        this.inStore = inStore;
        this.bgHelper = bgHelper;
        this.componentDependency = componentDependency;
    }
}
