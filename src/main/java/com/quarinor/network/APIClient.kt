package com.quarinor.network

import retrofit2.Retrofit

//Comment [quarinor] This object is used to perform api operation
object APIClient {
    //Comment [quarinor] The retrofit variable define retrofit object
    lateinit var retrofit: Retrofit
}
