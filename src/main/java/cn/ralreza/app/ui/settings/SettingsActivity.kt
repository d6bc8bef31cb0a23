/*
 * Settings screen with one action button that runs a version check. The button is locked and
 * disabled before the request. On success, dialog dismissal is handed to ActionRunnable(5, this);
 * on failure the same runnable runs after a toast. isNewer decides whether an update is available,
 * and force mode needs both a newer version and forceUpgrade equal to true, so a null forceUpgrade
 * counts as false.
 */
package cn.ralreza.app.ui.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import app.network.coroutine.NewestVersionRunner
import app.network.extensions.ServiceLocator
import app.ui.callbacks.ActionHandler
import app.ui.callbacks.ActionRunnable
import cn.ralreza.app.R
import cn.ralreza.app.databinding.ActivitySettingsBinding
import cn.ralreza.app.ui.dialog.UpdateDialogFragment
import kotlinx.coroutines.launch
import toast.ToastUtils

class SettingsActivity : AppCompatActivity() {

    lateinit var binding: ActivitySettingsBinding
    var actionLocked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.actionButton.setOnClickListener { checkUpdate() }
    }

    // Locks the button, asks the server for the newest version and shows the matching dialog.
    private fun checkUpdate() {
        if (actionLocked) return
        actionLocked = true
        binding.actionButton.isEnabled = false
        lifecycleScope.launch {
            NewestVersionRunner(ServiceLocator.updateService)().onSuccess { info ->
                val available = isNewer(info.newestVersion.orEmpty(), packageManager.getPackageInfo(packageName, 0).versionName.orEmpty())
                val dialog = UpdateDialogFragment()
                dialog.arguments = bundleOf(
                    "arg_available" to available, "arg_url" to info.downloadUrl,
                    "arg_force" to (available && info.forceUpgrade == true), "arg_version" to info.newestVersion
                )
                // The force and optional update buttons pass the download url to ActionHandler(2,
                // this); the latest-okay and optional-cancel buttons do not. Every button except
                // force update then dismisses, so a force dialog stays open.
                dialog.listener = { id, _, url ->
                    if (id != R.id.btn_latest_okay && id != R.id.btn_optional_cancel) ActionHandler(2, this@SettingsActivity)(url)
                    if (id != R.id.btn_force_update) dialog.dismiss()
                }
                dialog.onDismissCallback = ActionRunnable(5, this@SettingsActivity)
                dialog.show(supportFragmentManager, "UpdateDialog")
            }.onFailure {
                ToastUtils.show(this@SettingsActivity, it.message ?: "检查更新失败")
                ActionRunnable(5, this@SettingsActivity)()
            }
        }
    }

    /**
     * Compares dotted versions part by part as integers, padding the shorter one with zeros; a
     * non-numeric part counts as 0. Example: "1.10" against "1.9" gives 10 - 9 > 0, so true; "2.0"
     * against "2" ties, so false.
     */
    private fun isNewer(newest: String, current: String): Boolean {
        val newestParts = newest.split('.').map { it.toIntOrNull() ?: 0 }
        val currentParts = current.split('.').map { it.toIntOrNull() ?: 0 }
        for (index in 0 until maxOf(newestParts.size, currentParts.size)) {
            val difference = newestParts.getOrElse(index) { 0 } - currentParts.getOrElse(index) { 0 }
            if (difference != 0) return difference > 0
        }
        return false
    }
}
