/*
 * Marker for types and methods. SOURCE retention discards it at compile time, so it never reaches
 * bytecode.
 */
package io.belriza.okio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.SOURCE)
public @interface ExperimentalFileSystem {
}
