/*
 * Shows a notice that content is blocked in youth mode, worded by a content_type argument.
 * onViewCreated reads the argument, picks one of three messages, and wires the settings button to
 * ViewClickDispatcher with code 7.
 */
package cn.ralreza.app.ui.youthmode

import app.ui.callbacks.ViewClickDispatcher
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.ralreza.app.R

/**
 * 青少年模式屏蔽页面
 */
class YouthModeBlockedFragment : Fragment() {

    private var contentType: String = "内容"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_youth_mode_blocked, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 获取内容类型
        arguments?.let {
            // A missing bundle or key keeps the default "内容", which matches neither named case
            // below and so gets the generic message.
            contentType = it.getString("content_type") ?: "内容"
        }

        val tvMessage = view.findViewById<TextView>(R.id.tv_message)
        val btnSetting = view.findViewById<TextView>(R.id.btn_youth_mode_setting)

        // 根据内容类型设置文本
        val message = when (contentType) {
            "短剧" -> "为了保护未成年人身心健康\n短剧内容暂不可用"
            "短视频" -> "为了保护未成年人身心健康\n短视频内容暂不可用"
            else -> "为了保护未成年人身心健康\n该内容暂不可用"
        }
        tvMessage.text = message

        btnSetting.setOnClickListener(ViewClickDispatcher(7, this))
    }
}
