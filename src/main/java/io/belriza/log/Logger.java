/*
 * Declares leveled logging calls that take a message plus any number of field sets. It adds
 * throwable overloads, metric publishing and a fallback logger accessor.
 */
package io.belriza.log;

import io.belriza.Metric;

public interface Logger {
  void debug(String message, LoggerFields... fields);

  void info(String message, LoggerFields... fields);

  void warn(String message, LoggerFields... fields);

  void warn(String message, Throwable throwable, LoggerFields... fields);

  void error(String message, LoggerFields... fields);

  void error(String message, Throwable throwable, LoggerFields... fields);

  void publishMetric(Metric metric, double value, LoggerFields... fields);

  Logger getFallback();
}
