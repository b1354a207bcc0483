/*
 * Service types with no members, plus StorageComponent, which pairs the storage with the
 * environment.
 */
package io.privonor.core.net

/** Placeholders the component holders carry; nothing reads a member of them. */
class LocalizationService

class PrivonorEnvironment

class PrivonorRequestProcessor

class SessionManager

class PrivonorRequestPool

class StorageComponent(val storage: io.privonor.storage.Storage, val environment: PrivonorEnvironment)
