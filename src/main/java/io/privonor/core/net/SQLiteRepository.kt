/*
 * Opens the SDK database through a lazily built helper and exposes three delete and clear
 * operations, each carried out by an action object given this repository. The helper creates all
 * three tables at schema version 1.
 */
package io.privonor.core.net

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The SDK's local database: the app activity log, reached reward levels and the known app list.
 */
class SQLiteRepository(context: Context) {
    /**
     * Lazy, so no helper exists until an action first reads this.
     */
    val lazyDbHelper: Lazy<SQLiteOpenHelper> = lazy { DbHelper(context.applicationContext ?: context) }

    fun clearActivityLog() = ClearActivityLogAction(this)()

    fun deleteRewardLevelsAbove(packageName: String, rewardLevel: Int) =
        DeleteRewardLevelsAbove(this, rewardLevel, packageName)()

    fun removeAppListEntries(removed: Set<String>) = RemoveAppListEntries(this, removed)()

    private class DbHelper(context: Context) : SQLiteOpenHelper(context, "privonor.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // AUTOINCREMENT keeps ids from being reused after rows are deleted.
            db.execSQL(
                "CREATE TABLE AppActivityLog (id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT NOT NULL, " +
                    "event TEXT NOT NULL, timestamp INTEGER NOT NULL)"
            )
            // The composite key allows one row per package and level, so a level is stored at most
            // once for each package.
            db.execSQL("CREATE TABLE RewardLevel (package_name TEXT NOT NULL, level INTEGER NOT NULL, PRIMARY KEY (package_name, level))")
            db.execSQL("CREATE TABLE AppList (package_name TEXT PRIMARY KEY)")
        }

        // Version 1 is the only schema, so there is nothing to upgrade from.
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }
}
