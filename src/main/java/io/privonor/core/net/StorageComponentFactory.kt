/*
 * Builds a StorageComponent from the shared lazy storage and environment held by CoreDependencies.
 */
package io.privonor.core.net

object StorageComponentFactory : () -> StorageComponent {
    override fun invoke(): StorageComponent {
        val storage = CoreDependencies.lazyStorage.value
        val env = CoreDependencies.lazyPrivonorEnvironment.value
        return StorageComponent(storage, env)
    }
}
