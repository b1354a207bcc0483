/*
 * Splits trimmed text at its first '=' only, so "a=b=c" gives "a" and "b=c".
 */
package io.privonor.johttp

internal object KeyValueSplitter : (String) -> List<String> {

    override fun invoke(input: String): List<String> = input.trim().split('=', limit = 2)
}
