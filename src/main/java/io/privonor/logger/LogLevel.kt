/*
 * Log severities for JoeLogger, with ordinals rising from TRACE to CRITICAL.
 */
package io.privonor.logger

enum class LogLevel { TRACE, DEBUG, INFO, WARN, ERROR, CRITICAL }
