/*
 * Counts down the wait between code requests on the login screen; when it ends, it swaps the
 * countdown text back to the get-code button.
 */
package app.login

import android.os.CountDownTimer
import android.view.View
import cn.ralreza.app.ui.login.PhoneLoginActivity

// 60 s wait before another code may be asked for.
class CodeCountDownTimer(val activity: PhoneLoginActivity) : CountDownTimer(60_000L, 1_000L) {
    override fun onTick(millisUntilFinished: Long) {
        // Rounds up, so 59001 ms left shows "60s" and 1 ms left shows "1s".
        activity.binding.tvCountdown.text = "${(millisUntilFinished + 999) / 1000}s"
    }

    override fun onFinish() {
        activity.counting = false
        activity.binding.tvCountdown.visibility = View.GONE
        activity.binding.tvGetCode.visibility = View.VISIBLE
        activity.updateSubmitState()
    }
}
