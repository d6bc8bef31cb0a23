/*
 * Shows an app-update dialog in one of three layouts chosen from its arguments: a forced update,
 * an optional update, or a note that the app is already current. onCreate reads the arguments and
 * fixes dialogState. onCreateView inflates only the binding for that state, and onViewCreated
 * wires that same binding's buttons. Every button reports through listener with the clicked view's
 * id, the flag false and a URL, and does nothing else itself. Bindings and callbacks are dropped
 * in onDestroyView, and onDismissCallback runs whenever the dialog is dismissed.
 */
package cn.ralreza.app.ui.dialog

import app.ui.callbacks.ActionRunnable
import updatedialog.DialogState

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.core.graphics.toColorInt
import androidx.fragment.app.DialogFragment

import cn.ralreza.app.R
import cn.ralreza.app.databinding.DialogUpdateForceBinding
import cn.ralreza.app.databinding.DialogUpdateLatestBinding
import cn.ralreza.app.databinding.DialogUpdateOptionalBinding

class UpdateDialogFragment : DialogFragment() {

    companion object {
        private const val ARG_AVAILABLE = "arg_available"
        private const val ARG_URL = "arg_url"
        private const val ARG_FORCE = "arg_force"
        private const val ARG_VERSION = "arg_version"
    }

    /**
     * Set in onCreate before any view exists; onCreateView and onViewCreated both branch on it, so
     * it must not change between those calls.
     */
    lateinit var dialogState: DialogState

    var updateAvailable: Boolean = false
    var url: String? = null
    var forceUpdate: Boolean = false
    var version: String? = null
    var onDismissCallback: ActionRunnable? = null

    var optionalBinding: DialogUpdateOptionalBinding? = null
    var forceBinding: DialogUpdateForceBinding? = null
    var latestBinding: DialogUpdateLatestBinding? = null

    /**
     * Receives the clicked button's view id, a flag that every click in this class passes as
     * false, and the URL; while it is null, clicks are silently ignored.
     */
    var listener: ((Int, Boolean, String) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments the defaults stay false and null, which yields the LATEST state.
        arguments?.let {
            updateAvailable = it.getBoolean(ARG_AVAILABLE, false)
            url = it.getString(ARG_URL)
            forceUpdate = it.getBoolean(ARG_FORCE, false)
            version = it.getString(ARG_VERSION)
        }

        // forceUpdate takes precedence over updateAvailable: force=true with available=false still
        // gives FORCE, and only both false gives LATEST.
        dialogState = when {
            forceUpdate -> DialogState.FORCE
            updateAvailable -> DialogState.OPTIONAL
            else -> DialogState.LATEST
        }

        // A FORCE dialog cannot be closed with Back; touches outside it are blocked separately in
        // onViewCreated.
        isCancelable = when (dialogState) {
            DialogState.FORCE -> false
            else -> true
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Window features have to be requested before content is added to the window, so the title
        // bar is removed as soon as the dialog exists.
        val dialog = super.onCreateDialog(savedInstanceState)
        // 处理Window特性
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Exactly one of the three binding fields is set, the one matching dialogState; the other
        // two stay null, so their ?.run blocks in onViewCreated are skipped.
        return when (dialogState) {
            DialogState.OPTIONAL -> DialogUpdateOptionalBinding.inflate(
                inflater, container, false
            ).run {
                optionalBinding = this
                root
            }

            DialogState.FORCE -> DialogUpdateForceBinding.inflate(
                inflater, container, false
            ).run {
                forceBinding = this
                root
            }

            DialogState.LATEST -> DialogUpdateLatestBinding.inflate(
                inflater, container, false
            ).run {
                latestBinding = this
                root
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the bindings drops the references to the views, and clearing both callbacks
        // means a later click or dismissal reaches no caller.
        optionalBinding = null
        forceBinding = null
        latestBinding = null

        onDismissCallback = null
        listener = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, including Back or an outside touch where the current state
        // allows them.
        onDismissCallback?.invoke()
    }

    override fun onStart() {
        super.onStart()
        // super.onStart shows the dialog, so the window is adjusted afterwards: the transparent
        // background lets the layout's own background show, and the width fills the screen while
        // the height follows the content.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        when (dialogState) {
            DialogState.FORCE -> {
                dialog?.setCanceledOnTouchOutside(false)
                // A version of "1.2" is shown as "(V1.2)"; a null or blank version hides the label
                // instead of showing an empty one.
                forceBinding?.run {
                    // 版本处理
                    val versionInfo = version?.takeIf { it.isNotBlank() }?.let { "(V$it)" }

                    // 设置版本文本
                    versionInfo?.takeIf { it.isNotBlank() }?.let {
                        tvForceVersion.text = it
                        tvForceVersion.visibility = View.VISIBLE
                    } ?: run {
                        tvForceVersion.visibility = View.GONE
                    }

                    // 单个更新按钮点击处理
                    btnForceUpdate.setOnClickListener {
                        // With no URL the click does nothing, and because this state cannot be
                        // cancelled the user stays on the dialog.
                        url?.let { safeUrl ->
                            listener?.invoke(R.id.btn_force_update, false, safeUrl)
                        }
                    }
                }
            }

            DialogState.OPTIONAL -> {
                optionalBinding?.run {
                    // 创建带颜色的文本
                    val content = "有新版本可供更新\n是否下载更新?"
                    val spannable = SpannableString(content).apply {
                        // Only the first occurrence of the phrase is coloured; if the text changes
                        // and the phrase is missing, indexOf returns -1 and the message is shown
                        // without colour.
                        val start = content.indexOf("新版本")
                        if (start >= 0) {
                            setSpan(
                                ForegroundColorSpan("#F89E71".toColorInt()),
                                start,
                                start + 3, // "新版本"总共3个字符
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                    tvOptionalMessage.text = spannable

                    // Cancel reports even without a URL, passing an empty string, whereas Update
                    // below reports only when url is non-null.
                    btnOptionalCancel.setOnClickListener {
                        // 取消按钮点击时确保发送false
                        listener?.invoke(R.id.btn_optional_cancel, false, url.orEmpty())
                    }
                    btnOptionalUpdate.setOnClickListener {
                        url?.let { listener?.invoke(R.id.btn_optional_update, false, it) }
                    }
                }
            }

            DialogState.LATEST -> {
                latestBinding?.run {
                    // Like Cancel, the acknowledgement reports with an empty string when no URL
                    // was given.
                    btnLatestOkay.setOnClickListener {
                        listener?.invoke(R.id.btn_latest_okay, false, url.orEmpty())
                    }
                }
            }
        }
    }

}
