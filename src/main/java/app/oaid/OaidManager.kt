/*
 * Obtains and caches the device OAID through MdidSdkHelper, gated on a privacy-consent flag.
 * initOaid records consent and reuses an OAID already persisted in PrefsHolder.store. Otherwise it
 * launches a one-time background job that runs initCert and then InitSdk, whose callback fills
 * both the in-memory cache and the store. initCert tries the bundled asset certificate, then a
 * cached unexpired PEM, then one fetched from the server, and persists a server PEM and its expiry
 * only after the SDK accepts it. getOAID reads the memory cache, then the store, and returns an
 * empty string without consent, so initOaid must run first for any value to come back.
 */
package app.oaid

import android.content.Context
import app.data.CompositeHandler
import app.network.extensions.ServiceLocator
import app.qrcode2.PrefsHolder
import cn.ralreza.app.network.api.PemApiService
import cn.ralreza.app.network.model.BaseResponse
import cn.ralreza.app.network.model.PemResult
import com.bun.miitmdid.core.MdidSdkHelper
import logging.AppLogger
import coroutines.CoroutineContextFactory
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 设备 OAID 管理器
 *
 * 线程模型：缓存写入使用 CAS，允许并发读取，无锁阻塞。
 */
object OaidManager {

    private const val TAG = "OAIDManager"

    /** 缓存 OAID 字符串，CAS 写入 */
    val cachedOaid = AtomicReference("")

    /** 防止 SDK 初始化重复执行的 CAS 标记 */
    private val initStarted = AtomicBoolean(false)

    /** 隐私合规授权状态，由 [initOaid] 写入 */
    private val privacyGranted = AtomicBoolean(false)

    private val certChecked = AtomicBoolean(false)

    /** OAID 证书是否已成功初始化 */
    private val certReady = AtomicBoolean(false)

    /** IO 协程作用域，用于 SDK 初始化和网络操作 */
    private val scope = CoroutineScope(Dispatchers.IO + CoroutineContextFactory.create())

    /**
     * 初始化证书（双重缓存策略）
     *
     * 1. 优先使用 assets 中的预置证书初始化 SDK
     * 2. assets 证书无效时，按以下顺序查找 remote PEM：
     *    - MMKV 本地缓存 → 未过期则直接使用
     *    - 已过期或无缓存 → 调用 [fetchServerCert] 远程拉取
     *    - 远程拉取失败 → 返回 false
     * 3. SDK 成功返回 true 后，自动持久化证书文本 + 从证书解析到期时间（用于下一次缓存命中）
     *
     * @param context 应用上下文
     * @return SDK 初始化是否成功
     */
    suspend fun initCert(context: Context): Boolean {
        if (certReady.get()) {
            return true
        }

        // 第 1 步：尝试从 assets 加载预置证书
        val certText = try {
            context.assets.open("cn.ralreza.app.cert.pem").use { inputStream ->
                BufferedReader(InputStreamReader(inputStream)).use { reader ->
                    buildString {
                        var line: String?
                        while (reader.readLine().also { line = it } != null) {
                            // appendLine adds a newline after every line read, so the text always
                            // ends with a newline whatever line endings the asset uses.
                            appendLine(line)
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // Read failures become an empty string, which skips the asset step and routes control
            // to the cache and server steps below.
            AppLogger.t(TAG).d(CompositeHandler.logError(), "读取 OAID 证书失败")
            ""
        } catch (e: Exception) {
            AppLogger.t(TAG).d(CompositeHandler.logError(), "处理 OAID 证书失败")
            ""
        }

        // 第 2 步：用 assets 证书初始化 SDK
        if (certText.isNotBlank()) {
            try {
                val result = MdidSdkHelper.InitCert(context, certText)
                AppLogger.t(TAG).i(CompositeHandler.logWtf(), "使用 assets 证书初始化 OAID 结果: $result")
                // A false result is recorded and falls through to the cache step instead of
                // returning.
                certReady.set(result)
                if (result) {
                    return true
                }
                AppLogger.t(TAG).d(
                    CompositeHandler.logVerbose(),
                    "OAID 证书初始化失败，准备从服务器拉取最新证书重试",
                )
            } catch (t: Throwable) {
                // An exception from the SDK is treated like a false result and also falls through
                // to the cache step.
                AppLogger.t(TAG).d(CompositeHandler.logDebug(), "使用 assets 证书初始化异常，准备从服务器拉取最新证书重试")
                certReady.set(false)
            }
        } else {
            AppLogger.t(TAG).d(CompositeHandler.logVerbose(), "assets 证书为空，准备从服务器拉取最新证书")
        }

        // 第 3 步：尝试 MMKV 本地缓存证书，验证有效期
        val cachedPem = PrefsHolder.store.getString("oaid_cert_pem")
        // The cached PEM is used only while its stored expiry, in epoch milliseconds from
        // parseCertExpiry, is later than now. For example, expireAt 1000 against now 2000 skips to
        // the server fetch.
        val cachedExpireAt = PrefsHolder.store.getLong("oaid_cert_expire_at")
        // Captured once before the network call, so the saved_at value written at the end records
        // when this attempt began, not when the fetch finished.
        val nowMs = System.currentTimeMillis()

        if (cachedPem.isNotBlank() && cachedExpireAt > nowMs) {
            // 缓存未过期 → 使用缓存证书初始化 SDK
            try {
                val result = MdidSdkHelper.InitCert(context, cachedPem)
                AppLogger.t(TAG).i(
                    CompositeHandler.logWtf(),
                    "使用缓存证书初始化 OAID 结果: $result，有效期至: $cachedExpireAt",
                )
                certReady.set(result)
                if (result) {
                    return true
                }
                AppLogger.t(TAG).d(
                    CompositeHandler.logVerbose(),
                    "使用缓存证书初始化失败，准备从服务器拉取最新证书",
                )
            } catch (t: Throwable) {
                AppLogger.t(TAG).d(CompositeHandler.logDebug(), "使用缓存证书初始化异常，准备从服务器拉取最新证书")
                certReady.set(false)
            }
        } else if (cachedPem.isNotBlank()) {
            // Reached only for a non-blank PEM whose expiry is not in the future. A blank PEM goes
            // to the fetch without logging.
            AppLogger.t(TAG).i(CompositeHandler.logInfo(), "本地缓存证书已过期或无效，准备从服务器拉取最新证书")
        }

        // 第 4 步：从服务器拉取新证书
        val newPem = fetchServerCert()
        if (newPem.isBlank()) {
            AppLogger.t(TAG).w(CompositeHandler.logWarning(), "从服务器获取 OAID 证书失败")
            return false
        }

        return try {
            val result = MdidSdkHelper.InitCert(context, newPem)
            AppLogger.t(TAG).i(CompositeHandler.logWtf(), "使用服务器证书初始化 OAID 结果: $result")
            certReady.set(result)
            if (result) {
                // Persisted only after the SDK accepts the PEM. If expiry parsing fails, the
                // expiry key keeps its old value while the PEM and saved_at are still overwritten.
                val expireAt = parseCertExpiry(newPem)
                if (expireAt != null) {
                    PrefsHolder.store.putLong("oaid_cert_expire_at", expireAt)
                }
                PrefsHolder.store.putString("oaid_cert_pem", newPem)
                PrefsHolder.store.putLong("oaid_cert_saved_at", nowMs)
            } else {
                AppLogger.t(TAG).w(
                    CompositeHandler.logWarning(),
                    "使用服务器证书初始化 OAID 仍失败",
                )
            }
            result
        } catch (t: Throwable) {
            AppLogger.t(TAG).d(CompositeHandler.logError(), "使用服务器证书初始化 OAID 异常")
            certReady.set(false)
            false
        }
    }

    /**
     * 获取缓存的设备 OAID，未初始化时返回空字符串
     *
     * 非阻塞；内存缓存为空时回退到本地存储并以 CAS 写入内存缓存。
     *
     * @return OAID 字符串，未初始化或未同意隐私协议时返回空串
     */
    fun getOAID(): String {
        // Consent is checked before any cache. After initOaid(context, false) this returns empty
        // even though cachedOaid and the store may still hold a value.
        if (!privacyGranted.get()) {
            AppLogger.t(TAG).i(CompositeHandler.logInfo(), "隐私未同意，返回空 OAID")
            return ""
        }

        val cached = cachedOaid.get()
        if (cached.isNotBlank()) {
            return cached
        }

        // 内存缓存为空，尝试从 MMKV 读取
        val stored = PrefsHolder.store.getString("device_oaid")
        if (stored.isNotBlank()) {
            // 原子写入：若当前为空则填入
            var written = false
            while (!written) {
                // Repeats until the empty cache is filled with stored, or until another thread has
                // put a non-empty value there. Either way, stored is returned, even if it differs
                // from what the cache now holds.
                written = cachedOaid.compareAndSet("", stored)
                if (written) break
                if (cachedOaid.get() != "") break
            }
            AppLogger.t(TAG).i(CompositeHandler.logInfo(), "使用存量 OAID: ${maskOaid(stored)}")
            return stored
        }

        AppLogger.t(TAG).d(CompositeHandler.logVerbose(), "真实 OAID 不可用，返回空 OAID")
        return ""
    }

    /**
     * 设置隐私授权标志，并在需要时初始化 SDK
     *
     * 若 MMKV 中已存在缓存 OAID 则直接使用，
     * 否则在后台协程中执行证书与 SDK 初始化。
     * 重复调用安全 —— 通过 CAS 保证 SDK 初始化仅执行一次。
     *
     * @param context 应用上下文，用于 SDK 初始化
     * @param granted 用户是否同意隐私协议
     */
    fun initOaid(context: Context, granted: Boolean) {
        // Written before anything else, so revoking consent takes effect for getOAID at once.
        privacyGranted.set(granted)

        if (!granted) {
            AppLogger.t(TAG).i(CompositeHandler.logInfo(), "未获得隐私同意，跳过 OAID SDK 初始化")
            return
        }

        // 已有缓存 OAID → 直接使用，不需要调用 MdidSdkHelper
        val stored = PrefsHolder.store.getString("device_oaid")?.takeIf { it.isNotBlank() }
        // A persisted OAID short-circuits everything: no certificate or SDK work runs, and
        // initStarted stays false.
        if (stored != null) {
            var done = false
            while (!done) {
                done = cachedOaid.compareAndSet("", stored)
                if (done) break
                if (cachedOaid.get() != "") break
            }
            // done is false only when another value was already cached, and then nothing is
            // logged.
            if (done) {
                AppLogger.t(TAG).i(
                    CompositeHandler.logInfo(),
                    "已存在 OAID 缓存: ${maskOaid(stored)}，无需初始化 SDK",
                )
            }
            return
        }

        // 原子标记，防止重复初始化
        if (!initStarted.compareAndSet(false, true)) {
            // Reached by every later call that gets this far, even when the first job failed.
            // initStarted is never reset, so a certificate failure is retried only in a new
            // process.
            AppLogger.t(TAG).i(CompositeHandler.logInfo(), "OAID SDK 已初始化，无需重复执行")
            return
        }

        // 在后台协程中异步执行证书 + SDK 初始化
        scope.launch {
            // 先确保证书初始化完成
            val certOk = initCert(context)
            if (!certOk) {
                AppLogger.t(TAG).w(
                    CompositeHandler.logWarning(),
                    "广告SDK证书未就绪，本次不调用 MdidSdkHelper.InitSdk 初始化 OAID，等待下次启动重试",
                )
                return@launch
            }

            try {
                // A null supplier or blank oaid leaves the cache and store untouched. A non-blank
                // value overwrites the cache unconditionally and is persisted for the stored-OAID
                // path of later launches.
                MdidSdkHelper.InitSdk(context, true) { supplier ->
                    val oaid = supplier?.oaid.orEmpty()
                    if (oaid.isNotBlank()) {
                        cachedOaid.set(oaid)
                        PrefsHolder.store.putString("device_oaid", oaid)
                    }
                }
            } catch (t: Throwable) {
                AppLogger.t(TAG).d(CompositeHandler.logError(), "OAID SDK 初始化异常: ${t.message}")
            }
        }
    }

    /**
     * 掩码 OAID 用于日志输出，仅显示前 4 位和后 4 位
     */
    private fun maskOaid(oaid: String): String {
        // For example, the 10-character value "0123456789" logs as "0123****6789", and any value
        // shorter than 8 characters logs only "****".
        return if (oaid.length >= 8) {
            "${oaid.take(4)}****${oaid.takeLast(4)}"
        } else {
            "****"
        }
    }

    /**
     * 从 PEM 证书文本中解析 X.509 证书，提取到期时间（毫秒时间戳）
     *
     * @return 到期时间毫秒时间戳，解析失败返回 null
     */
    private fun parseCertExpiry(pem: String): Long? {
        // generateCertificate reads the first certificate in the PEM, and notAfter.time is its
        // expiry in epoch milliseconds. Any parse or cast failure yields null, so initCert then
        // saves no expiry.
        return try {
            val cf = CertificateFactory.getInstance("X.509")
            val cert = cf.generateCertificate(
                ByteArrayInputStream(pem.toByteArray()),
            ) as X509Certificate
            cert.notAfter.time
        } catch (t: Throwable) {
            AppLogger.t(TAG).d(CompositeHandler.logDebug(), "解析证书有效期失败")
            null
        }
    }

    /**
     * 从服务器拉取证书，返回 PEM 文本
     *
     * @return PEM 证书文本，失败时返回空字符串
     */
    private suspend fun fetchServerCert(): String {
        return try {
            val pemService: PemApiService = ServiceLocator.pemService
            val response: BaseResponse<PemResult> = pemService.getPem()
            // A missing result becomes empty content. Only a successful response with non-blank
            // content is returned; every other outcome, exceptions included, gives an empty
            // string, which initCert treats as failure.
            val content = response.result?.content ?: ""
            if (response.isSuccess() && content.isNotBlank()) {
                content
            } else {
                AppLogger.t(TAG).w(
                    CompositeHandler.logWarning(),
                    "拉取证书业务失败: code=${response.code}, msg=${response.msg}",
                )
                ""
            }
        } catch (t: Throwable) {
            AppLogger.t(TAG).d(CompositeHandler.logError(), "请求服务器证书异常")
            ""
        }
    }
}
