/*
 * Passes a new log tag to the setLogTag method of AppLog.root.
 */
package app.utils

import logging.AppLog

object AppLogger {
    fun setLogTag(tag: String) = AppLog.root.setLogTag(tag)
}
