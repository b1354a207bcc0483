/*
 * Dependency-injection factory that builds ExecutorComponent objects from five Provider instances.
 * The providers are stored at construction and queried only inside get, so each get call asks
 * every provider again and constructs a new component; whether the arguments are shared between
 * components depends on the providers. create and newInstance are static shortcuts, one building
 * the factory and the other building a component from values already resolved.
 */
package unnamed;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class ExecutorComponentFactory implements DependencyFactory {

  public final Provider<Executor> executorProvider;
  public final Provider<AbTester> abProvider;
  public final Provider<InStore> inStoreProvider;
  public final Provider<BgHelper> bgProvider;
  public final Provider<ComponentDependency> componentDependencyProvider;

  public ExecutorComponentFactory(
      Provider<Executor> executorProvider,
      Provider<AbTester> abProvider,
      Provider<InStore> inStoreProvider,
      Provider<BgHelper> bgProvider,
      Provider<ComponentDependency> componentDependencyProvider) {
    this.executorProvider = executorProvider;
    this.abProvider = abProvider;
    this.inStoreProvider = inStoreProvider;
    this.bgProvider = bgProvider;
    this.componentDependencyProvider = componentDependencyProvider;
  }

  @Override
  public ExecutorComponent get() {
    // Providers are asked in constructor-argument order, so if one throws, the ones after it are
    // not called.
    return newInstance(
        executorProvider.get(),
        abProvider.get(),
        inStoreProvider.get(),
        bgProvider.get(),
        componentDependencyProvider.get());
  }

  public static ExecutorComponentFactory create(
      Provider<Executor> executorProvider,
      Provider<AbTester> abProvider,
      Provider<InStore> inStoreProvider,
      Provider<BgHelper> bgProvider,
      Provider<ComponentDependency> componentDependencyProvider) {
    return new ExecutorComponentFactory(executorProvider, abProvider, inStoreProvider, bgProvider, componentDependencyProvider);
  }

  /**
   * Used by get, and callable directly when the five dependencies are already at hand.
   */
  public static ExecutorComponent newInstance(
      Executor executor,
      AbTester abTester,
      InStore inStore,
      BgHelper bg,
      ComponentDependency componentDependency) {
    return new ExecutorComponent(executor, abTester, inStore, bg, componentDependency);
  }
}
