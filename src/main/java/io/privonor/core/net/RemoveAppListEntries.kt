/*
 * Deletes the AppList rows whose package_name is in the given set. It joins one
 * PlaceholderTransform item per name and binds the names as arguments in the set's iteration
 * order.
 */
package io.privonor.core.net

class RemoveAppListEntries(
    private val repository: SQLiteRepository,
    private val removed: Set<String>
) : () -> Unit {
    override fun invoke() {
        repository.lazyDbHelper.value.writableDatabase.delete(
            "AppList",
            "package_name IN (" +
                    removed.joinToString(",", transform = PlaceholderTransform) + ")",
            removed.toTypedArray()
        )
    }
}
