/*
 * Closeable session offering coroutine-style write and read scopes, each taking a Kotlin
 * Continuation, plus access to its ScopeCoordinator.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public interface ScopeSession extends CloseableResource {

  @Override
  void close();

  Object writeScope(Function2 block, kotlin.coroutines.Continuation<? super kotlin.Unit> continuation);

  <R> Object readScope(ScopeReadBlock block, kotlin.coroutines.Continuation<? super R> continuation);

  ScopeCoordinator getCoordinator();
}
