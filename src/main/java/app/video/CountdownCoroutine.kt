/*
 * Ticks once per second and saves state on each tick. The remaining time is clamped at 0, so 1500
 * ms ends after two ticks before the cooldown-finished call.
 */
package app.video

import kotlinx.coroutines.delay

/** 每秒递减冷却时间并刷新倒计时文字，结束后恢复入口 */
suspend fun CountdownCoroutine(controller: VideoRewardEntranceController) {
    while (controller.cooldownRemaining > 0L) {
        delay(1000L)
        controller.cooldownRemaining = (controller.cooldownRemaining - 1000L).coerceAtLeast(0L)
        controller.updateCountdownText(controller.cooldownRemaining)
        controller.saveState()
    }
    controller.onCooldownFinished()
}
