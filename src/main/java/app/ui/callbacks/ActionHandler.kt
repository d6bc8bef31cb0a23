/*
 * Turns one class into many single-argument callbacks: the constructor fixes an integer type and a
 * target, and each invoke casts the argument and target to the classes that branch expects and
 * acts on them. Branches 0 to 3 return Unit after acting on the card list, points exchange,
 * settings or splash screens. Type 4 and the fallback return a Boolean, so the same class also
 * serves as a match predicate. A wrong pairing of type, target and argument fails with a
 * ClassCastException at the cast.
 */
package app.ui.callbacks

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.data.CompositeHandler
import app.oaid.SdkInitManager
import app.qrcode2.PrefsHolder
import app.qrcode2.UserManager
import cn.ralreza.app.utils.UserManager.UserInfo
import app.splash.callback.SplashSdkInitCallback
import logging.AppLogger
import toast.ToastUtils
import cn.ralreza.app.data.model.PointsExchangeItem
import cn.ralreza.app.ui.cardwallet.CardItem
import cn.ralreza.app.ui.cardwallet.CardListFragment
import cn.ralreza.app.ui.dialog.ExchangeDialogFragment
import cn.ralreza.app.ui.dialog.QRCodeDialogFragment
import cn.ralreza.app.ui.points.PointsExchangeActivity
import cn.ralreza.app.ui.settings.SettingsActivity
import cn.ralreza.app.ui.splash.SplashActivity
import points.ExchangeProductAction
import points.PointsExchangeCallback
import java.lang.ref.WeakReference

// One-argument callback whose behaviour is selected by [type]; [target] is the owning screen or value.
class ActionHandler(
    val type: Int,
    val target: Any?,
) : (Any?) -> Any {
    override fun invoke(value: Any?): Any {
        when (type) {
            0 -> {
                val item = value as CardItem
                val fragment = target as CardListFragment
                AppLogger.handler.setLogTag("CardListFragment")
                CompositeHandler.logInfo()
                // Only cards of type 0 whose id contains "NO." get a QR code; for an id like "Card
                // NO. 1234", substringAfter and trim give "1234", and any other id does nothing.
                if (fragment.cardType == 0 && item.id.contains("NO.")) {
                    val cardNo = item.id.substringAfter("NO.").trim()
                    if (cardNo.isNotEmpty()) {
                        // A missing user and a blank mobile number both become an empty string,
                        // which leads to the login toast instead of a dialog.
                        val mobile = UserManager.getCurrentUser()?.mobile?.trim().orEmpty()
                        if (mobile.isEmpty()) {
                            ToastUtils.show(fragment.requireContext(), "请先登录后再试")
                        } else {
                            // The QR content joins card number and mobile with an ampersand, so
                            // card 1234 and mobile m give "1234&m"; ActionRunnable type 3 reads it
                            // back from the dialog under the same key.
                            val qrContent = "$cardNo&$mobile"
                            try {
                                val dialog = QRCodeDialogFragment()
                                val args = Bundle()
                                args.putString("arg_qr_content", qrContent)
                                dialog.arguments = args
                                dialog.show(fragment.parentFragmentManager, "QRCodeDialog")
                            } catch (e: Exception) {
                                AppLogger.handler.setLogTag("CardListFragment")
                                CompositeHandler.logError()
                            }
                        }
                    }
                }
                return Unit
            }

            1 -> {
                val product = value as PointsExchangeItem.Product
                AppLogger.handler.setLogTag("PointsExchangeActivity")
                CompositeHandler.logInfo()
                val activity = target as PointsExchangeActivity
                // With 300 points and a product needing 500, the toast reports 200 more needed and
                // no dialog opens.
                if (activity.points < product.requiredPoints) {
                    ToastUtils.show(activity, "积分不足，还需要${product.requiredPoints - activity.points}积分")
                } else if (activity.exchangeDialogShowing) {
                    AppLogger.handler.setLogTag("PointsExchangeActivity")
                    CompositeHandler.logInfo()
                } else {
                    // Any earlier dialog held by the activity is dismissed before the new one
                    // takes its place in exchangeDialog.
                    activity.exchangeDialog?.dismiss()
                    activity.exchangeDialogShowing = true
                    val dialog = ExchangeDialogFragment()
                    val args = Bundle()
                    args.putLong("required_points", product.requiredPoints)
                    args.putString("product_name", product.name)
                    dialog.arguments = args
                    dialog.onExchange = ExchangeProductAction(activity, product)
                    // Success, failure and cancel share one callback class, told apart by the
                    // codes 2, 3 and 4.
                    dialog.onExchangeSuccess = PointsExchangeCallback(activity, 2)
                    dialog.onExchangeFailure = PointsExchangeCallback(activity, 3)
                    dialog.onExchangeCancel = PointsExchangeCallback(activity, 4)
                    activity.exchangeDialog = dialog
                    dialog.show(activity.supportFragmentManager, "ExchangeDialog")
                }
                return Unit
            }

            2 -> {
                val context = target as SettingsActivity
                val url = value as String?
                if (url != null) {
                    try {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (_: Exception) {
                    }
                }
                return Unit
            }

            3 -> {
                val agreed = (value as Boolean)
                val activity = target as SplashActivity
                // On agreement the consent flag is stored before SDK initialisation starts, and
                // SplashSdkInitCallback with code 1 receives the result. On refusal a toast says
                // the privacy policy must be accepted and the splash activity finishes.
                if (agreed) {
                    AppLogger.handler.setLogTag("UserAction")
                    CompositeHandler.logWtf()
                    PrefsHolder.prefs.putBoolean("has_agreed_privacy", true)
                    val callback = SplashSdkInitCallback(activity, 1)
                    AppLogger.handler.setLogTag("SdkInitManager")
                    CompositeHandler.logWtf()
                    PrefsHolder.prefs.putBoolean("has_agreed_privacy", true)
                    SdkInitManager.initSdks(activity, callback)
                } else {
                    AppLogger.handler.setLogTag("UserAction")
                    CompositeHandler.logWtf()
                    ToastUtils.showLong(activity, "使用应用需要同意隐私政策")
                    activity.finish()
                }
                return Unit
            }

            4 -> {
                val user = value as UserInfo
                // The comparison uses ==, so a null target matches only a null userId.
                val targetUserId = target as String?
                return user.userId == targetUserId
            }

            else -> {
                val weakRef = value as WeakReference<*>
                val activity = target as Activity?
                // Matches when the reference holds this activity or has already been cleared
                return weakRef.get() == activity || weakRef.get() == null
            }
        }
    }
}
