/*
 * Bundles several no-argument callbacks into one class chosen by an integer type: some refresh or
 * unlock a screen, one handles an expired login, and two read values back from dialog arguments.
 * The target is cast to the class each branch needs. Every branch returns Unit except the two
 * readers, which return an Int or a String.
 */
package app.ui.callbacks

import android.content.Intent
import app.qrcode2.UserManager
import app.video.VideoRewardEntranceController
import cn.ralreza.app.ui.cardwallet.CardListFragment
import cn.ralreza.app.ui.common.StateView
import cn.ralreza.app.ui.dialog.PointsRewardDialogFragment
import cn.ralreza.app.ui.dialog.QRCodeDialogFragment
import cn.ralreza.app.ui.login.PhoneLoginActivity
import cn.ralreza.app.ui.main.WebViewFragment
import cn.ralreza.app.ui.settings.SettingsActivity
import cn.ralreza.app.ui.user.UserSwitchActivity
import analytics.AnalyticsLogger

// No-argument callback whose behaviour is selected by [type]; [target] is the owning object.
class ActionRunnable(
    val type: Int,
    val target: Any?,
) : () -> Any {
    override fun invoke(): Any {
        when (type) {
            0 -> {
                (target as CardListFragment).refresh()
                return Unit
            }

            1 -> {
                val view = target as StateView
                // The user list is read before the current user is removed, so the log shows a
                // count that still includes the expired account.
                val currentUser = UserManager.getCurrentUser()
                val userList = UserManager.getAllUsers()
                AnalyticsLogger.log("StateView", "Token expired, current user: ${currentUser?.mobile}, total users: ${userList.size}")
                currentUser?.let {
                    UserManager.removeUser(it.userId)
                    AnalyticsLogger.log("StateView", "Cleared expired user: ${it.mobile}")
                }
                // Whether any account remains after the removal decides the next screen; with two
                // saved users one remains and the user switch screen opens instead of phone login.
                if (UserManager.getAllUsers().isEmpty()) {
                    AnalyticsLogger.log("StateView", "Single user scenario, navigate to login")
                    view.context.startActivity(Intent(view.context, PhoneLoginActivity::class.java))
                } else {
                    AnalyticsLogger.log("StateView", "Multi user scenario, navigate to user switch")
                    view.context.startActivity(Intent(view.context, UserSwitchActivity::class.java))
                }
                return Unit
            }

            2 -> {
                // Missing arguments give 0 points, and a missing "points" key also reads as 0
                // through getInt.
                return (target as PointsRewardDialogFragment).arguments?.getInt("points") ?: 0
            }

            3 -> {
                // Reads the QR content that ActionHandler type 0 stores; missing arguments give an
                // empty string.
                return (target as QRCodeDialogFragment).arguments?.getString("arg_qr_content") ?: ""
            }

            4 -> {
                (target as WebViewFragment).adJustClosed = true
                return Unit
            }

            5 -> {
                val activity = target as SettingsActivity
                // The lock flag is cleared and the action button re-enabled together, so the
                // button works again.
                activity.actionLocked = false
                activity.binding.actionButton.isEnabled = true
                return Unit
            }

            else -> {
                (target as VideoRewardEntranceController).checkCountdown()
                return Unit
            }
        }
    }
}
