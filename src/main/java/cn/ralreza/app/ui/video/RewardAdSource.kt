package cn.ralreza.app.ui.video

/** 短视频激励广告来源 */
enum class RewardAdSource { GROMORE, TOBID }
