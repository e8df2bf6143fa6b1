package br.com.telvazo.otto.data.remote

import io.reactivex.Single
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * RxJava 2 call adapters whose Single (what every service returns) fails with a
 * [RetrofitException] instead of the raw HttpException / IOException, so every subscriber can show
 * `throwable.message` and read the HTTP code. Other return types are adapted unchanged.
 */
class RxErrorHandlingCallAdapterFactory private constructor() : CallAdapter.Factory() {

    private val original: RxJava2CallAdapterFactory = RxJava2CallAdapterFactory.create()

    companion object {
        fun create(): CallAdapter.Factory = RxErrorHandlingCallAdapterFactory()
    }

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        @Suppress("UNCHECKED_CAST")
        val wrapped = original.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return RxCallAdapterWrapper(wrapped)
    }

    private class RxCallAdapterWrapper(private val wrapped: CallAdapter<Any, Any>) : CallAdapter<Any, Any> {

        override fun responseType(): Type = wrapped.responseType()

        @Suppress("UNCHECKED_CAST")
        override fun adapt(call: Call<Any>): Any =
            when (val adapted = wrapped.adapt(call)) {
                is Single<*> -> (adapted as Single<Any>)
                    .onErrorResumeNext { error: Throwable -> Single.error<Any>(RetrofitException.from(error)) }
                else -> adapted
            }
    }
}
