/*
 * Shows a dialog that cannot be dismissed by the back key or an outside touch. Its message holds
 * four tappable agreement titles, each covered by an AgreementLinkSpan that receives this
 * fragment, a name and a URL. The two buttons report the user's choice through callback: false for
 * refuse and true for agree. Refusing also finishes the host activity. The view binding is created
 * in onCreateDialog and is cleared, along with callback, in onDestroy.
 */
package cn.ralreza.app.ui.privacy

import agreement.AgreementLinkSpan
import android.app.Dialog
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.ui.callbacks.ActionHandler
import cn.ralreza.app.databinding.DialogPrivacyAgreementBinding

/**
 * 隐私政策和用户协议弹窗
 */
class PrivacyAgreementDialog : DialogFragment() {

    private var binding: DialogPrivacyAgreementBinding? = null
    /**
     * The host sets this before showing the dialog. It is not saved in any Bundle, so an instance
     * recreated by the system starts with null, and the ?. calls below then report nothing.
     */
    var callback: ActionHandler? = null

    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false) // 不能通过点击外部或返回键关闭
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogPrivacyAgreementBinding.inflate(
            LayoutInflater.from(requireContext())
        )

        binding?.apply {
            // 设置标题
            tvTitle.text = "亲爱的晨曦优品用户"

            // 设置内容
            tvMessage.text = buildSpannableString()
            // Without LinkMovementMethod the TextView does not pass taps on to the spans, so the
            // agreement titles would not respond. The transparent highlight hides the background
            // flash on tap.
            tvMessage.movementMethod = LinkMovementMethod.getInstance()
            tvMessage.highlightColor = android.graphics.Color.TRANSPARENT

            // 设置按钮
            btnCancel.setOnClickListener {
                // The callback runs and the host activity is asked to finish before this dialog is
                // dismissed.
                handleCancel()
                dismiss()
            }

            btnConfirm.setOnClickListener {
                handleConfirm()
            }
        }

        return AlertDialog.Builder(requireContext())
            .setView(binding!!.root)
            .create()
            .apply {
                setCanceledOnTouchOutside(false)
            }
    }
    
    /**
     * 构建可点击的富文本
     */
    private fun buildSpannableString(): SpannableStringBuilder {
        val builder = SpannableStringBuilder()

        builder.append("欢迎使用晨曦优品！\n\n")
        builder.append("为了向您提供更好的服务，我们需要收集和使用您的一些信息。请您仔细阅读并确认同意")

        // 添加可点击的链接
        appendLink(builder, "《用户协议》", "用户协议", "https://portal.example/app/index.html#/pages/agreement/user")
        builder.append("、")
        appendLink(builder, "《隐私政策》", "隐私政策", "https://portal.example/app/index.html#/pages/agreement/privacy")
        builder.append("、")
        appendLink(builder, "《儿童隐私政策》", "儿童隐私政策", "https://portal.example/app/index.html#/pages/agreement/child")
        builder.append("和")
        appendLink(builder, "《活动规则》", "活动规则", "https://portal.example/app/index.html#/pages/agreement/rules")

        builder.append("。\n\n")
        builder.append("主要收集信息包括：\n")
        builder.append("• 设备信息（用于广告投放优化）\n")
        builder.append("• 网络状态（用于广告加载）\n")
        builder.append("• 应用使用情况（用于服务改进）\n\n")
        builder.append("您可以点击以上条款了解完整内容。")

        return builder
    }
    
    /**
     * 添加可点击的链接
     */
    private fun appendLink(
        builder: SpannableStringBuilder,
        text: String,
        linkName: String,
        url: String
    ) {
        // Recording the length before appending makes the span cover exactly the new text. At
        // length 40, a six-character title spans 40 to 46. SPAN_EXCLUSIVE_EXCLUSIVE keeps the
        // separator appended next out of the link.
        val start = builder.length
        builder.append(text)
        builder.setSpan(
            AgreementLinkSpan(this, linkName, url),
            start,
            builder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    
    /**
     * 处理拒绝按钮点击
     */
    private fun handleCancel() {
        callback?.invoke(false)
        // 退出应用
        activity?.finish()
    }
    
    /**
     * 处理同意按钮点击
     */
    private fun handleConfirm() {
        callback?.invoke(true)
        dismiss()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        callback = null
        binding = null
    }
}
