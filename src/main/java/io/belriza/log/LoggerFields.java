/*
 * Supplies a string-keyed map of fields that Logger methods accept as varargs.
 */
package io.belriza.log;

import java.util.Map;

public interface LoggerFields {
  Map<String, String> getFields();
}
