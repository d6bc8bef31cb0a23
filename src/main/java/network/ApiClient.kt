package network

import app.network.extensions.ServiceLocator
import retrofit2.Retrofit

/** The app's Retrofit and services, as kept by [ServiceLocator]. */
object ApiClient {
    fun retrofit(): Retrofit = ServiceLocator.getRetrofit()
    val authApiLazy = lazy { ServiceLocator.authService }
    val updateApiLazy = lazy { ServiceLocator.updateService }
}
