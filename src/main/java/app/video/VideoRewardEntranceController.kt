/*
 * Drives a reward-ad entrance made of three views that show an animated entrance, a static image
 * with a countdown, or nothing. The hour bucket, GM show count, cooldown, last ad end time and API
 * failure flag are loaded from PrefsHolder in init and written back by saveState. A change of
 * clock hour starts a new session and resets the counters. Closing an ad either launches the next
 * ad flow or starts a 60-second cooldown. CountdownCoroutine runs on the lifecycle scope only
 * while the tab is visible, and onCooldownFinished then restores the entrance.
 */
package app.video

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.qrcode2.PrefsHolder
import app.qrcode2.UserManager
import app.network.coroutine.PointsRepository
import app.ui.callbacks.ViewClickDispatcher
import cn.ralreza.app.ui.video.RewardAdSource
import cn.ralreza.app.ui.video.VideoFragmentProvider.VideoHomeFragment
import logging.AppLogger
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VideoRewardEntranceController(
    val fragment: VideoHomeFragment,
    lifecycleOwner: LifecycleOwner,
    val gifImage: ImageView,
    val staticImage: ImageView,
    val countdownText: TextView
) {

    companion object {
        @JvmStatic
        fun isAdAvailable(): Boolean = UserManager.getCurrentUser() != null
    }

    val lifecycleScope: LifecycleCoroutineScope = lifecycleOwner.lifecycleScope
    val repository: PointsRepository = PointsRepository()

    var adSource: RewardAdSource? = null
    var adReady = false
    var placementId: String? = null
    var rewardEcpm: String? = null
    var rewardTransId: String? = null
    var rewardNetworkName: String? = null

    /** GM广告 Session 展示计数（max=2） */
    var gmShowCount = 0
    /** 当前倒计时剩余毫秒 */
    var cooldownRemaining: Long = 0L
    /** 上次广告结束时间戳 */
    var lastAdEndTime: Long = 0L
    /** 上次单元小时 Bucket */
    var hourBucket: Long = System.currentTimeMillis() / 3600000L
    /** API 是否获取失败 */
    var apiFailed = false
    /** 新 session 时置为 true；为 true 时 ToBid C 广告入口可展示 */
    var sessionNotShown = true

    /** 倒计时 Job */
    var countdownJob: Job? = null

    /** Tab 是否可见 */
    var tabVisible = false

    init {
        gifImage.setOnClickListener(ViewClickDispatcher(4, this))

        val store = PrefsHolder.store
        val savedBucket = store.getLong("video_reward_hour_bucket")
        val currentBucket = System.currentTimeMillis() / 3600000L
        // A saved bucket of zero or less falls back to the current hour, so a first run does not
        // count as a new session.
        hourBucket = savedBucket.takeIf { it > 0 } ?: currentBucket
        gmShowCount = store.prefs.readInt()
        cooldownRemaining = store.getLong("video_reward_cooldown_remaining")
        lastAdEndTime = store.getLong("video_reward_last_ad_end_time")
        apiFailed = store.getBoolean("video_reward_api_failed")

        // If the app reopens in a later hour, the session resets before the views are chosen.
        if (currentBucket != hourBucket) {
            startNewSession(currentBucket)
        }

        if (cooldownRemaining > 0L) showCountdown() else showEntrance()
    }

    fun onTabShown() {
        tabVisible = true
        checkSessionHour()

        if (cooldownRemaining > 0L) {
            checkCountdown()
            return
        }

        // Once two GM ads have been shown, refreshEntrance decides visibility from apiFailed and
        // sessionNotShown instead.
        if (gmShowCount >= 2 && isAdAvailable() && !apiFailed) {
            refreshEntrance()
            return
        }

        showEntrance()
    }

    /**
     * 可见且仍有冷却时间时，若倒计时未在运行则重新启动
     */
    fun checkCountdown() {
        if (!tabVisible) {
            AppLogger.i("VideoRewardEntrance", "Tab不可见，跳过倒计时检查")
            return
        }

        if (cooldownRemaining <= 0L) {
            AppLogger.i("VideoRewardEntrance", "无冷却时间，跳过倒计时检查")
            return
        }

        val job = countdownJob
        // This guard keeps a second countdown coroutine from running beside a live one.
        if (job != null && job.isActive) {
            return
        }

        AppLogger.v("VideoRewardEntrance", "检测到倒计时未运行（剩余${cooldownRemaining}ms），重新启动")
        restartCountdown()
    }

    fun checkSessionHour() {
        val currentBucket = System.currentTimeMillis() / 3600000L
        if (currentBucket != hourBucket) {
            startNewSession(currentBucket)
        }
    }

    fun startNewSession(currentBucket: Long) {
        AppLogger.i("VideoRewardEntrance", "进入新的session，重置激励广告节奏")
        hourBucket = currentBucket
        gmShowCount = 0
        sessionNotShown = true
        apiFailed = false
        // Any running countdown is stopped because the cooldown is recomputed below from
        // lastAdEndTime.
        countdownJob?.cancel()

        val currentTime = System.currentTimeMillis()
        // With no recorded ad the gap is Long.MAX_VALUE, which forces the else branch. For
        // example, an ad that ended 45,000 ms ago leaves a cooldown of 15,000 ms.
        val timeSinceLastAd = if (lastAdEndTime > 0) currentTime - lastAdEndTime else Long.MAX_VALUE

        if (timeSinceLastAd < 60_000L) {
            cooldownRemaining = 60_000L - timeSinceLastAd
            AppLogger.i("VideoRewardEntrance", "新session但距上次广告不足60s，需要倒计时${cooldownRemaining}ms")
            showCountdown()
            // The countdown cancelled above runs on from the new remainder while the tab is visible.
            if (tabVisible) {
                restartCountdown()
            }
        } else {
            cooldownRemaining = 0L
            AppLogger.i("VideoRewardEntrance", "新session且距上次广告超过60s，直接展示入口")
            showEntrance()
        }

        saveState()
    }

    fun onAdLoadFailed(source: RewardAdSource, message: String) {
        AppLogger.w("VideoRewardEntrance", message)
        showToast("广告加载中断，请稍后重试")
        onAdClosed(false, source)
    }

    fun onAdClosed(success: Boolean, source: RewardAdSource) {
        val currentTime = System.currentTimeMillis()
        // Success and failure both stamp and persist the end time, which later drives the cooldown
        // of a new session.
        lastAdEndTime = currentTime
        PrefsHolder.store.putLong("video_reward_last_ad_end_time", currentTime)

        if (!success) {
            startCooldown()
            clearAdState()
            return
        }

        if (source == RewardAdSource.GROMORE) {
            // Capped at 2, so a third successful GM ad in the same session leaves the count at 2.
            gmShowCount = (gmShowCount + 1).coerceAtMost(2)
            AppLogger.i("VideoRewardEntrance", "GM广告展示成功，当前session已展示${gmShowCount}次")
        }

        if (adReady && isAdAvailable()) {
            val pid = placementId
            if (!isAdAvailable()) return
            // Starts the next ad flow on the lifecycle scope, using the placement id captured
            // before the launch.
            lifecycleScope.launch {
                RewardAdCoroutine(source, this@VideoRewardEntranceController, pid)
            }
        } else {
            startCooldown()
            clearAdState()
        }
    }

    fun startCooldown() {
        // The cooldown is always a fixed 60 s. If the tab is hidden, nothing ticks, and
        // checkCountdown restarts the countdown from this value when the tab is shown again.
        cooldownRemaining = 60_000L
        showCountdown()
        saveState()
        if (tabVisible) {
            restartCountdown()
        }
    }

    fun restartCountdown() {
        countdownJob?.cancel()
        // With no time left, finishing at once avoids launching a coroutine that has nothing to
        // count.
        if (cooldownRemaining <= 0L) {
            onCooldownFinished()
            return
        }
        countdownJob = lifecycleScope.launch {
            CountdownCoroutine(this@VideoRewardEntranceController)
        }
    }

    fun onCooldownFinished() {
        countdownJob?.cancel()
        cooldownRemaining = 0L
        // The zero is persisted immediately, and saveState writes it again together with the rest
        // of the state.
        PrefsHolder.store.putLong("video_reward_cooldown_remaining", 0L)

        if (gmShowCount >= 2 && isAdAvailable() && !apiFailed) {
            refreshEntrance()
        } else {
            showEntrance()
        }
        saveState()
    }

    fun refreshEntrance() {
        if (apiFailed) {
            AppLogger.i("VideoRewardEntrance", "接口已失败，隐藏入口")
            hideEntrance()
        } else if (sessionNotShown) {
            AppLogger.i("VideoRewardEntrance", "ToBid C广告可展示，显示入口")
            showEntrance()
        } else {
            AppLogger.i("VideoRewardEntrance", "ToBid C广告不可展示，隐藏入口")
            hideEntrance()
        }
    }

    fun updateCountdownText(ms: Long) {
        // Negative values clamp to zero. For example, 61,500 ms becomes 61 s and is shown as
        // "01:01".
        val totalSeconds = (ms / 1000).coerceAtLeast(0L)
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        countdownText.text = String.format("%02d:%02d", minutes, seconds)
    }

    fun showEntrance() {
        // shouldHide overrides both showEntrance and showCountdown, so the hide rules win over
        // every other path.
        if (shouldHide()) {
            hideEntrance()
            return
        }
        gifImage.visibility = View.VISIBLE
        staticImage.visibility = View.GONE
        countdownText.visibility = View.GONE
    }

    fun showCountdown() {
        if (shouldHide()) {
            hideEntrance()
            return
        }
        gifImage.visibility = View.GONE
        staticImage.visibility = View.VISIBLE
        countdownText.visibility = View.VISIBLE
        updateCountdownText(cooldownRemaining)
    }

    fun hideEntrance() {
        gifImage.visibility = View.GONE
        staticImage.visibility = View.GONE
        countdownText.visibility = View.GONE
    }

    fun shouldHide(): Boolean {
        // Both rules apply only after two GM shows with a user present: the entrance hides when
        // the API has failed, or when sessionNotShown is false.
        if (apiFailed && isAdAvailable() && gmShowCount >= 2) return true
        return isAdAvailable() && gmShowCount >= 2 && !sessionNotShown
    }

    fun clearAdState() {
        adSource = null
        adReady = false
        placementId = null
        rewardEcpm = null
        rewardTransId = null
        rewardNetworkName = null
    }

    fun saveState() {
        val store = PrefsHolder.store
        store.putLong("video_reward_hour_bucket", hourBucket)
        // The GM count is written through prefs.writeInt, unlike the other fields, which go
        // through the store's typed putters.
        store.prefs.writeInt(gmShowCount, "video_reward_gm_count")
        store.putLong("video_reward_cooldown_remaining", cooldownRemaining)
        store.putLong("video_reward_last_ad_end_time", lastAdEndTime)
        store.putBoolean("video_reward_api_failed", apiFailed)
    }

    fun showToast(message: String) {
        // A null context means the fragment is detached, and the toast is then skipped.
        fragment.context?.let { context ->
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
