/*
 * Deletes one package's RewardLevel rows whose level is strictly above rewardLevel; with 3, levels
 * 4 and up go and 3 stays.
 */
package io.privonor.core.net

class DeleteRewardLevelsAbove(private val repository: SQLiteRepository, private val rewardLevel: Int, private val packageName: String) :
    () -> Unit {
    override fun invoke() {
        repository.lazyDbHelper.value.writableDatabase.delete(
            "RewardLevel",
            "package_name = ? AND level > $rewardLevel",
            arrayOf(packageName)
        )
    }
}
