/*
 * Turns a text body of semicolon-separated var name="value" statements into a Response. onConvert
 * handles null, parse splits the text and pulls out each name and quoted value, and toResponse
 * picks the code from the resulting map.
 */
package m.mifan.acase.hisi

import m.mifan.acase.core.HttpProtocol
import m.mifan.acase.hisi.LYProtocol.Response

class HisiHttpResponseConverter: HttpProtocol.Converter<Response> {

    override fun onConvert(content: String?): Response {
        return if (content != null) parse(content) else Response()
    }

    private fun parse(content: String): Response {

        if (content.isEmpty()) {
            return Response()
        }

        // An empty segment, as after a trailing semicolon, maps to an empty key and value; toMap
        // keeps the last value for a repeated key.
        val map = content
            .split(";")
            .map {
                val head = "var "
                val foot = "="
                return@map Pair(
                    subString(it, head, foot).trim(),
                    subString(it, "\"", "\"").trim()
                )
            }
            .toMap()

        return toResponse(map)

    }

    /**
     * Returns the text between s and the next e after it, using the start or end of the source
     * when a marker is missing; for example, "var a="1"" with "var " and "=" gives "a".
     */
    private fun subString(source: String, s: String, e: String): String {

        val hi = source.indexOf(s)
        val ti = if (hi == -1) {
            source.indexOf(e)
        } else {
            source.indexOf(e, hi + s.length)
        }

        return when {
            hi == -1 && ti >= 0 -> source.substring(0, ti)
            hi >= 0 && ti == -1 -> source.substring(hi)
            hi == -1 && ti == -1 -> source
            else -> source.substring(hi + s.length, ti)
        }

    }

    private fun toResponse(map: Map<String, String>): Response {

        // An error key takes priority over success; any other non-empty map counts as success.
        return when {
            map.isEmpty() -> Response(CODE_ERROR)
            map.containsKey(RESPONSE_KEY_ERROR) -> Response(CODE_ERROR).copy(
                errorMsg = map[RESPONSE_KEY_ERROR]
            )
            map.containsKey(RESPONSE_KEY_SUCCESS) -> Response(code = CODE_SUCCESS, map = map)
            map.isNotEmpty() -> Response(code = CODE_SUCCESS, map = map)
            else -> Response(CODE_ERROR)
        }

    }
}
