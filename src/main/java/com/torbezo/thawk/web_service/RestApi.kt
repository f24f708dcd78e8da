/*
 * Builds and caches a single shared Retrofit instance for reaching the server: an OkHttp client
 * with 60-second timeouts and request logging, a Gson converter that produces the JsonElement and
 * MeetingResponse replies declared in API, and a base URL that a system property can override.
 */
package com.torbezo.thawk.web_service

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RestApi {
    companion object {
        // The system property thawk.baseUrl points the app at another server, such as a local one.
        val BASE_URL = System.getProperty("thawk.baseUrl", "https://api.timesheet-service.example/")
        /**
         * Stays null until getClient first runs; every later call returns the same instance.
         */
        var retrofit: Retrofit? = null

        fun getClient(): Retrofit? {
            if (retrofit == null) {
                val logging = HttpLoggingInterceptor()
                // BASIC logs one line per request and per response, without headers or bodies.
                logging.level = HttpLoggingInterceptor.Level.BASIC
                val httpClient = OkHttpClient.Builder()
                // Each timeout applies separately, so one slow call can exceed 60 seconds in
                // total.
                httpClient.readTimeout(60, TimeUnit.SECONDS)
                httpClient.writeTimeout(60, TimeUnit.SECONDS)
                httpClient.connectTimeout(60, TimeUnit.SECONDS)
                httpClient.addInterceptor(logging)
                httpClient.addInterceptor(object : Interceptor {
                    @Throws(IOException::class)
                    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                        var original = chain.request()
                        var request = original.newBuilder()
                            .build()
                        return chain.proceed(request)
                    }

                })
                // Retrofit rejects a base URL not ending in a slash, so a thawk.baseUrl override
                // must keep it.
                retrofit = Retrofit.Builder()
                    .baseUrl(
                        BASE_URL
                    )
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return retrofit
        }
    }
}
