/*
 * Checks three delete methods of SQLiteRepository against a Robolectric database. Rows are
 * inserted directly through the helper's writable database, the repository method runs, and raw
 * SQL reads the table back as text.
 */
package io.privonor.core.net

import android.content.ContentValues
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SQLiteRepositoryTest {
    /**
     * Reading lazyDbHelper.value opens the helper instance the repository holds, so rows inserted
     * through db are the ones its delete methods act on.
     */
    private val repository = SQLiteRepository(RuntimeEnvironment.getApplication())
    private val db = repository.lazyDbHelper.value.writableDatabase

    /**
     * Int values are stored as integers so that numeric conditions such as a level above n compare
     * numbers; any other value is stored as its string form.
     */
    private fun insert(table: String, vararg values: Pair<String, Any>) = db.insert(table, null, ContentValues().apply {
        values.forEach { (k, v) -> if (v is Int) put(k, v) else put(k, v.toString()) }
    })

    /**
     * Returns column 0 of every row as text, in query order. The sequence ends when moveToNext
     * fails, and the cursor is closed by use.
     */
    private fun rows(sql: String): List<String> = db.rawQuery(sql, null).use { c ->
        generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
    }

    @Test
    fun clearingEmptiesTheActivityLogAndLogsTheCount() {
        // Two rows with timestamps 0 and 1, so the logged count must read 2.
        repeat(2) { insert("AppActivityLog", "package_name" to "a", "event" to "open", "timestamp" to it) }
        repository.clearActivityLog()
        assertEquals(listOf("0"), rows("SELECT COUNT(*) FROM AppActivityLog"))
        assertTrue(ShadowLog.getLogsForTag("SQLiteRepository").any { it.msg == "Deleted 2 records from AppActivityLog" })
    }

    @Test
    fun deletingLevelsKeepsOneToNOfThatPackageOnly() {
        for (level in 1..5) {
            insert("RewardLevel", "package_name" to "a", "level" to level)
            insert("RewardLevel", "package_name" to "b", "level" to level)
        }
        // Levels 4 and 5 of package a are removed, and all five rows of package b must stay.
        repository.deleteRewardLevelsAbove("a", 3)
        assertEquals(listOf("1", "2", "3"), rows("SELECT level FROM RewardLevel WHERE package_name = 'a' ORDER BY level"))
        assertEquals(listOf("5"), rows("SELECT COUNT(*) FROM RewardLevel WHERE package_name = 'b'"))
    }

    @Test
    fun removingAppListEntriesRemovesExactlyTheGivenPackages() {
        listOf("a", "b", "c", "a.b").forEach { insert("AppList", "package_name" to it) }
        // An empty set must delete nothing.
        repository.removeAppListEntries(emptySet())
        assertEquals(listOf("a", "a.b", "b", "c"), rows("SELECT package_name FROM AppList ORDER BY package_name"))
        // x matches no row and a.b must survive, so names are matched whole, not by prefix.
        repository.removeAppListEntries(setOf("a", "c", "x"))
        assertEquals(listOf("a.b", "b"), rows("SELECT package_name FROM AppList ORDER BY package_name"))
    }
}
