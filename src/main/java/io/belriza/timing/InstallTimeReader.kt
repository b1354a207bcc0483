/*
 * Reads timestamps from config storage, the SDK first-init repo, the system clock and the package
 * manager. Each is truncated to whole seconds by integer division by 1000, so 12999 ms gives 12.
 */
package io.belriza.timing

import android.content.Context
import android.content.pm.PackageManager

import io.belriza.DatabaseInterface
import io.belriza.identity.SdkFirstInitializationTimestampRepo
import io.belriza.log.Logger

/** [InstallTimeSource] reading install and SDK-initialization timestamps, in whole seconds. */
class InstallTimeReader(
  private val context: Context,
  private val db: DatabaseInterface,
  private val sdkFirstInitializationTimestampRepo: SdkFirstInitializationTimestampRepo,
  private val logger: Logger,
) : InstallTimeSource {
  /**
   * use closes the storage even when reading throws; the result is null when no timestamp is
   * stored.
   */
  override suspend fun queryInstalledAtSeconds(): Long? = db.openConfigStorage().use { storage ->
    storage.readTimestamp()?.timestampMillis()?.div(1000)
  }

  override fun getSdkFirstInitSeconds(): Long =
    sdkFirstInitializationTimestampRepo.timestampMillis().div(1000)

  override fun getCurrentTimeSeconds(): Long = System.currentTimeMillis().div(1000)

  override fun getInstalledAt(): Long? {
      return try {
          val packageManager = context.packageManager
          val packageInfo = packageManager.getPackageInfo(context.packageName, 0)

          packageInfo.firstInstallTime.div(1000)
      } catch (e: PackageManager.NameNotFoundException) {
          logger.warn("Unable to get installedAt timestamp", e)
          null
      }
  }
}
