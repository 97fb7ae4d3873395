package com.quarinor.network

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

//Comment [quarinor] This object create Retrofit Object and instantiate HHService
object HHApi {

    //Comment [quarinor] retrofitService initiate HHService
    val retrofitService: HHService = run {
        val logging = HttpLoggingInterceptor()
        // request line and status only, so tokens and passwords stay out of the log
        logging.level = HttpLoggingInterceptor.Level.BASIC
        val httpClient = OkHttpClient.Builder()
        // A stalled read or connect fails after a minute, so the caller gets an error.
        httpClient.readTimeout(60, TimeUnit.SECONDS)
        httpClient.connectTimeout(60, TimeUnit.SECONDS)

        // add logging as last interceptor
        httpClient.addInterceptor(logging)
        val okHttpClient = httpClient.build()
        // APIClient.retrofit is lateinit, so reading it before HHApi is first touched throws
        // UninitializedPropertyAccessException.
        APIClient.retrofit = Retrofit.Builder()
            // The system property points the app at another server, such as the stand-in in stubs/.
            .baseUrl(System.getProperty("quarinor.api.url", "https://api.readingapp.example/api/v1/"))
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client(okHttpClient)
            .build()
        APIClient.retrofit.create(HHService::class.java)
    }
}
