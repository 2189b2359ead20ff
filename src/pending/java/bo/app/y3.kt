/*
 * Builds a JSON object from an optional user id, two optional flags and an optional nested x3
 * value, and reports whether that object carries anything beyond the user id. Instances are made
 * only through the nested builder a, whose a() call freezes the collected values. Keys appear only
 * for values that were set, so isEmpty works from the built JSON.
 */
package bo.app

import com.braze.models.IPutIntoJson
import org.json.JSONObject

class y3 private constructor(
    private val b: String?,
    private val c: Boolean?,
    private val d: Boolean?,
    private val e: x3?
) : IPutIntoJson<JSONObject>, h2 {

    /**
     * Example: with only a user id, the JSON is {"user_id": ...}, one key, so the result is true.
     * Adding a feed flag makes it two keys and false.
     */
    override val isEmpty: Boolean
        get() {
            val json = forJsonPut()
            if (json.length() == 0) return true
            // When neither flag is set and a nested x3 exists, that value's own emptiness decides,
            // even if a user id is present.
            if (c == null && d == null) {
                e?.let { return it.isEmpty }
            }
            if (json.length() == 1) {
                return json.has("user_id")
            }
            return false
        }

    override fun forJsonPut(): JSONObject {
        val json = JSONObject()

        // Null and empty ids are both left out of the JSON.
        if (!b.isNullOrEmpty()) {
            json.put("user_id", b)
        }

        c?.let {
            json.put("feed", it)
        }
        d?.let {
            json.put("triggers", it)
        }
        e?.let {
            json.put("config", it.forJsonPut())
        }

        return json
    }

    fun y(): Boolean {
        return !b.isNullOrEmpty()
    }

    fun v(): Boolean {
        return e != null
    }

    fun w(): Boolean {
        return c != null
    }

    fun x(): Boolean {
        return d != null
    }

    class a(
        private var a: String? = null,
        private var b: Boolean? = null,
        private var c: Boolean? = null,
        private var d: x3? = null
    ) {

        fun a() = y3(a, b, c, d)

        fun a(outboundConfigParams: x3) = apply {
            this.d = outboundConfigParams
        }

        /**
         * Unlike b(userId), this returns nothing, so it cannot be chained.
         */
        fun a(userId: String?) {
            this.a = userId
        }

        fun b(userId: String?) = apply { a(userId) }

        fun b(): Boolean? = b

        fun c(): Boolean? = c

        /**
         * The builder can only set these flags to true; false comes only through the constructor.
         */
        fun d() = apply {
            b = true
        }

        fun e() = apply {
            c = true
        }
    }
    companion object {}
}
