/*
 * Exception that keeps type and detail, with its message formatted as VideoAd[type]: detail.
 */
package cn.ralreza.ad.video

class VideoAdException(val type: String, val detail: String) :
    Exception("VideoAd[$type]: $detail")
