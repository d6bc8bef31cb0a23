/*
 * Runtime exception whose message a private helper builds from a status, a drama id and optional
 * extra text.
 */
package cn.ralreza.app.ui.drama

class DramaUnlockException(
    errorStatus: String,
    dramaId: String,
    extraInfo: String? = null
) : RuntimeException(buildDramaUnlockMessage(errorStatus, dramaId, extraInfo))

/**
 * 构建短剧解锁异常信息。
 */
private fun buildDramaUnlockMessage(
    errorStatus: String,
    dramaId: String,
    extraInfo: String?
): String {
    return buildString {
        append("DramaUnlock[")
        append(errorStatus)
        append("]: dramaId=")
        append(dramaId)
        // Null omits the suffix: status X with id 7 yields "DramaUnlock[X]: dramaId=7".
        if (extraInfo != null) {
            append(", ")
            append(extraInfo)
        }
    }
}
