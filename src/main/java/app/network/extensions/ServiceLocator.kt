package app.network.extensions

import cn.ralreza.app.network.api.AdConfigApi
import cn.ralreza.app.network.api.AuthApiService
import cn.ralreza.app.network.api.PemApiService
import cn.ralreza.app.network.api.PointsApiService
import cn.ralreza.app.network.api.UpdateApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit

// 服务定位器
object ServiceLocator {
    /**
     * okHttpClient
     * 表示 ServiceLocator 级别的单例实例获取方法，通过懒惰加载的方式给不同的服务
     * 提供构建所需的配置参数，这些依赖项通过一个服务定位器（ServiceLocator）来进行依赖注入。
     * 首先判断使用通用工厂类型，type = 0,表示需要一个 OkHttpClient 实例，返回该实例
     * @see ServiceFactory (0)
     */
    val okHttpClient: OkHttpClient by lazy(ServiceFactory(0) as () -> OkHttpClient)

    /**
     * pemService
     * 表示 PemApiService 的实例获取方法，通过懒惰加载的方式获取
     * 首先判断使用通用工厂类型，type = 6 表示需要一个 PemApiService 实例，返回该实例
     * @see PemApiService (6)
     */
    val pemService: PemApiService by lazy(ServiceFactory(6) as () -> PemApiService)

    // 获取 Retrofit 实例的方法
    /**
     * 表示 retrofit 级别的单例实例获取方法，通过懒惰加载的方式给不同的服务实例
     * 根据配置参数返回初始化的 Retrofit 实例
     *
     * retrofit 英 /ˈretrəˌfɪt/
     * 首先判断使用通用工厂类型，type = 1 表示需要一个 Retrofit 实例，返回该实例
     * @see ServiceFactory (1)
     */
    private val retrofitInstance: Retrofit by lazy(ServiceFactory(1) as () -> Retrofit)
    /**
     * Exposes the private lazy Retrofit. The first call builds it, and through it the shared
     * OkHttpClient. Kotlin's default lazy is synchronized, so concurrent first calls still end up
     * with one instance, and every later call returns that same instance.
     */
    fun getRetrofit(): Retrofit = retrofitInstance

    /**
     * 表示 AuthApiService 级别的单例实例获取方法，通过懒惰加载的方式给不同的服务
     * 提供其需要的依赖项，这些依赖项通过一个服务定位器（ServiceLocator）来进行依赖注入。
     */
    val authService: AuthApiService by lazy(ServiceFactory(2) as () -> AuthApiService)

    /**
     * 表示 pointsService 级别的单例实例获取方法，通过懒惰加载的方式给不同的服务
     * 提供其需要的依赖项，这些依赖项通过一个服务定位器（ServiceLocator）来进行依赖注入。
     */
    val pointsService: PointsApiService by lazy(ServiceFactory(3) as () -> PointsApiService)

    /**
     * 表示 adConfigService 级别的单例实例获取方法，通过懒惰加载的方式给不同的服务
     * 提供其需要的依赖项，这些依赖项通过一个服务定位器（ServiceLocator）来进行依赖注入。
     */
    val adConfigService: AdConfigApi by lazy(ServiceFactory(4) as () -> AdConfigApi)

    /**
     * 表示 updateService 级别的单例实例获取方法，通过懒惰加载的方式给不同的服务
     * 提供其需要的依赖项，这些依赖项通过一个服务定位器（ServiceLocator）来进行依赖注入。
     */
    val updateService: UpdateApiService by lazy(ServiceFactory(5) as () -> UpdateApiService)
}
