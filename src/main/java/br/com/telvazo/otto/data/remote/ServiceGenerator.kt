/*
 * Builds Retrofit service proxies over OkHttp clients with Gson conversion and
 * RxErrorHandlingCallAdapterFactory as call adapter. Every base URL first passes through apiUrl,
 * so one system property can redirect all services. createService sets 30-second timeouts and adds
 * only the caller's interceptors after logging. createCommonService defaults the URL, sets
 * 120-minute timeouts and puts its own cookie receive and add interceptors ahead of logging and
 * the caller's list. Each call builds a fresh client, so no client is shared between services.
 */
package br.com.telvazo.otto.data.remote

import br.com.telvazo.otto.data.remote.interceptors.AddCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.ReceivedCookieInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ServiceGenerator {

    companion object {

        /**
         * The one setting: the system property otto.api.root (e.g. the backend stand-in's
         * http://127.0.0.1:8080/) replaces the app's fixed API and posts roots; without it the URL stays.
         */
        fun apiUrl(url: String): String {
            val root = System.getProperty("otto.api.root") ?: return url
            // This is a plain text replace, so only URLs that start with one of the two roots
            // change. With root R, the posts root becomes R followed by jsonplaceholder/, and for
            // the API root a path such as api/account/ is kept after R.
            return url.replace("https://api.backend.example/", root)
                    .replace("https://jsonplaceholder.typicode.com/", root + "jsonplaceholder/")
        }

        fun <S> createService(serviceClass: Class<S>, interceptors: List<Interceptor>? = null, url: String): S {
            val retrofitBuilder = Retrofit.Builder()
                    .baseUrl(apiUrl(url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())

            val okHttpBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
            okHttpBuilder.connectTimeout(30, TimeUnit.SECONDS)
            okHttpBuilder.readTimeout(30, TimeUnit.SECONDS)
            okHttpBuilder.writeTimeout(30, TimeUnit.SECONDS)

            okHttpBuilder.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
            // OkHttp runs application interceptors in the order they are added, so the caller's
            // run after the logging one; a null list adds nothing.
            interceptors?.let { for (interceptor in interceptors) okHttpBuilder.addInterceptor(interceptor) }

            retrofitBuilder.client(okHttpBuilder.build())
            return retrofitBuilder.build().create(serviceClass)
        }

        fun <S> createCommonService(serviceClass: Class<S>, interceptors: List<Interceptor>?, url: String?): S {
            val retrofitBuilder = Retrofit.Builder()
                    .baseUrl(apiUrl(url ?: "https://api.backend.example/api/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())

            val okHttpBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
            okHttpBuilder.connectTimeout(120, TimeUnit.MINUTES)
            okHttpBuilder.readTimeout(120, TimeUnit.MINUTES)
            okHttpBuilder.writeTimeout(120, TimeUnit.MINUTES)

            okHttpBuilder.addInterceptor(ReceivedCookieInterceptor())
                    .addInterceptor(AddCookieInterceptor())
                    .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
            interceptors?.let { for (interceptor in interceptors) okHttpBuilder.addInterceptor(interceptor) }

            retrofitBuilder.client(okHttpBuilder.build())
            return retrofitBuilder.build().create(serviceClass)
        }
    }
}
