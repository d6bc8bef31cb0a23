package app.network.extensions

import device.DeviceInfo
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import storage.KeyValueStore
import android.os.Build
import cn.ralreza.app.network.api.AdConfigApi
import cn.ralreza.app.network.api.AuthApiService
import cn.ralreza.app.network.api.PemApiService
import cn.ralreza.app.network.api.PointsApiService
import cn.ralreza.app.network.api.UpdateApiService
import com.tencent.mmkv.MMKV
import interceptors.ApiErrorLoggingInterceptor
import interceptors.HeaderInterceptor
import interceptors.RetryInterceptor
import interceptors.TokenValidationInterceptor
import okhttp3.OkHttpClient

/**
 * Produces one kind of object per type number, returned as Any. ServiceLocator's casts to concrete
 * function types are unchecked, so a mismatched number fails with ClassCastException only when the
 * value is first read. Numbers outside 0 to 12 fall through to the "debug" store.
 */
class ServiceFactory(private val type: Int) : () -> Any {
    /**
     * invoke 表示 ServiceLocator 级别的单例实例获取方法，通过懒惰加载的方式给不同的服务
     * 提供其需要的依赖项，这些依赖项通过一个服务定位器（ServiceLocator）来进行依赖注入。
     *
     * @see ServiceLocator.okHttpClient
     * @see ServiceLocator.getRetrofit
     * @see ServiceLocator.authService
     * @see ServiceLocator.pointsService
     * @see ServiceLocator.adConfigService
     * @see ServiceLocator.updateService
     * @see ServiceLocator.pemService
     *
     * @return 返回相应服务类型的实例。根据传入的服务类型，返回相应的服务实例。
     * 如果是 0 ，表示需要一个 OkHttpClient 实例，返回该实例。
     * 如果是 1 ，表示需要一个 Retrofit 实例，返回该实例。
     * 如果是 2 ，表示需要一个 AuthApiService 实例，返回该实例。
     * 如果是 3 ，表示需要一个 PointsApiService 实例，返回该实例。
     * 如果是 4 ，表示需要一个 AdConfigApi 实例，返回该实例。
     * 如果是 5 ，表示需要一个 UpdateApiService 实例，返回该实例。
     * 如果是 6 ，表示需要一个 PemApiService 实例，返回该实例。
     * 如果是 7 ，返回设备名称。
     * 如果是 8 ，返回默认 MMKV 的存储实例。
     * 如果是 9 ，返回 user_auth 的存储实例。
     * 如果是 10 ，返回 user_prefs 的存储实例。
     * 如果是 11 ，返回 cache 的存储实例。
     * 如果是 12 ，返回 ads 的存储实例。
     * 其他情况返回 debug 的存储实例。
     */
    override fun invoke(): Any {
        /**
         * 通过构造一个 OkHttpClient 实例来设置网络请求的配置
         *
         * 设置连接超时、
         * 读取超时、
         * 写入超时
         * 都是设置为 30 秒
         */
        return when (type) {
            /* OkHttpClient 的拦截器链提供多种功能，
            * 添加了日志记录、重试机制、自定义头部和令牌验证等多个拦截器
            */
            0 -> OkHttpClient.Builder()
                .connectTimeout(30L, java.util.concurrent.TimeUnit.SECONDS) // 连接超时时间 30 秒
                // 读取超时
                .readTimeout(30L, java.util.concurrent.TimeUnit.SECONDS) // 读取超时时间 30 秒
                // 写入超时
                .writeTimeout(30L, java.util.concurrent.TimeUnit.SECONDS) // 写入超时时间 30 秒
                // 添加了日志记录、重试机制、自定义头部和令牌验证等多个拦截器
                .addInterceptor(ApiErrorLoggingInterceptor()) // 日志记录拦截器
                .addInterceptor(RetryInterceptor()) // 重试机制拦截器
                .addInterceptor(HeaderInterceptor()) // 自定义头部拦截器
                .addInterceptor(TokenValidationInterceptor()) // 令牌验证拦截器
                .build()

            // Retrofit requires the base URL to end in "/". Reading ServiceLocator.okHttpClient
            // here builds the client first if needed, so building the client must never read
            // getRetrofit.
            1 -> Retrofit.Builder().baseUrl(System.getProperty("api.base.url") ?: "https://api.example/") // 设置基本 URL
                .client(ServiceLocator.okHttpClient) // 使用之前设置的 OkHttpClient 实例
                // 添加 Gson 转换器工厂，用于将 JSON 数据转换为 Java 对象
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            // Types 2 to 6 all go through getRetrofit, so every API proxy shares one Retrofit and
            // one OkHttpClient, with its interceptors and timeouts.
            2 -> ServiceLocator.getRetrofit()
                .create(AuthApiService::class.java)

            3 -> ServiceLocator.getRetrofit()
                .create(PointsApiService::class.java)

            4 -> ServiceLocator.getRetrofit()
                .create(AdConfigApi::class.java)

            5 -> ServiceLocator.getRetrofit()
                .create(UpdateApiService::class.java)

            6 -> ServiceLocator.getRetrofit()
                .create(PemApiService::class.java)

            // The also applies only to the fallback, so DeviceInfo is written only when no name
            // was cached yet. The trim drops the separating space when one part is empty: "" and
            // "X" give "X".
            7 -> DeviceInfo.deviceName
                ?: "${Build.MANUFACTURER.orEmpty()} ${Build.MODEL.orEmpty()}".trim()
                    .also { DeviceInfo.deviceName = it }

            8 -> KeyValueStore(
                MMKV.defaultMMKV()
            )

            // Each ID names its own MMKV store. Renaming an ID leaves data saved under the old one
            // unread.
            9 -> KeyValueStore(
                MMKV.mmkvWithID("user_auth")
            )

            10 -> KeyValueStore(
                MMKV.mmkvWithID("user_prefs")
            )

            11 -> KeyValueStore(
                MMKV.mmkvWithID("cache")
            )

            12 -> KeyValueStore(
                mmkv = MMKV.mmkvWithID("ads")
            )

            else -> KeyValueStore(
                MMKV.mmkvWithID("debug")
            )
        }
    }
}
