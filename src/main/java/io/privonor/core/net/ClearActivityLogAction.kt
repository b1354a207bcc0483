/*
 * Deletes every row of the AppActivityLog table inside one write transaction, then logs at info
 * level how many rows were removed.
 */
package io.privonor.core.net

class ClearActivityLogAction(private val repository: SQLiteRepository) : () -> Unit {
    override fun invoke() {
        with(repository.lazyDbHelper.value.writableDatabase) {
            beginTransaction()
            val info = "Deleted ${delete("AppActivityLog", null, null)} " +
                        "records from AppActivityLog"
            SdkLog.log("i", "SQLiteRepository", info, null)
            setTransactionSuccessful()
            endTransaction()
        }
    }
}
