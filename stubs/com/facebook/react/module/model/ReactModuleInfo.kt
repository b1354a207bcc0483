// Stand-in for React Native's ReactModuleInfo (what a package declares about one module).
package com.facebook.react.module.model

class ReactModuleInfo(
  val name: String,
  val className: String,
  val canOverrideExistingModule: Boolean,
  val needsEagerInit: Boolean,
  val isCxxModule: Boolean,
  val isTurboModule: Boolean,
) {
  var hasConstants: Boolean = false
    private set

  constructor(
    name: String,
    className: String,
    canOverrideExistingModule: Boolean,
    needsEagerInit: Boolean,
    hasConstants: Boolean,
    isCxxModule: Boolean,
    isTurboModule: Boolean,
  ) : this(name, className, canOverrideExistingModule, needsEagerInit, isCxxModule, isTurboModule) {
    this.hasConstants = hasConstants
  }

  override fun toString(): String =
    "ReactModuleInfo(name=$name, className=$className, canOverrideExistingModule=$canOverrideExistingModule, " +
      "needsEagerInit=$needsEagerInit, hasConstants=$hasConstants, isCxxModule=$isCxxModule, isTurboModule=$isTurboModule)"
}
