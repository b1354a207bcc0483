package unnamed;

import kotlin.jvm.functions.Function2;

public interface ScopeSession extends CloseableResource {

  /**
   * Redeclared without a throws clause, so callers need not catch checked exceptions.
   */
  @Override
  void close();

  Object writeScope(Function2 block, SuspendContinuation<? super KotlinUnit> continuation);

  <R> Object readScope(ScopeReadBlock block, SuspendContinuation<? super R> continuation);

  ScopeCoordinator getCoordinator();
}
