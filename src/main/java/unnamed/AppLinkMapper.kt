/*
 * Flattens a deferred app link into one insertion-ordered map of attributes.
 */
package unnamed

/** A deferred app link as attributes: the raw app-link JSON's keys, the argument bundle's extras, target_url, ref, promotion_code. */
object AppLinkMapper {
    fun map(data: AppLinkData): Map<String, Any?> {
        val attributes = LinkedHashMap<String, Any?>()
        data.appLinkData?.let { json -> json.keys().forEach { attributes[it] = json.opt(it) } }
        // Later writes win: an extra with the same name as a JSON key replaces it, and the three
        // fixed keys below replace both, even when their value is null.
        data.argumentBundle?.let { bundle -> bundle.keySet().forEach { @Suppress("DEPRECATION") attributes[it] = bundle.get(it) } }
        attributes["target_url"] = data.targetUri?.toString()
        attributes["ref"] = data.ref
        attributes["promotion_code"] = data.promotionCode
        return attributes
    }
}
