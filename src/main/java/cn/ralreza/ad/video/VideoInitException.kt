/*
 * Exception for initialization failures, carrying a message and an optional underlying cause.
 */
package cn.ralreza.ad.video

class VideoInitException(message: String, cause: Throwable? = null) : Exception(message, cause)
