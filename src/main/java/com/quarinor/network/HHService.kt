/*
 * Declares the backend endpoints for Retrofit, which HHApi turns into an instance using a Moshi
 * converter and a coroutine call adapter. Each method returns a Deferred Response, so the caller
 * awaits it inside a coroutine and reads the HTTP status and body from the Response. Every method
 * takes the Accept header from its caller. Methods that need a session take the token and send it
 * unchanged as the Authorization header value. Six update methods post to the same
 * private/auth/update path, each sending only its own form fields.
 */
package com.quarinor.network

import com.quarinor.model.request.SendProgressModel
import com.quarinor.model.response.success.AuthenticationModel
import com.quarinor.model.response.success.Clause
import com.quarinor.model.response.success.GlobalProgressModel
import com.quarinor.model.response.success.LatestLogsModel
import com.quarinor.model.response.success.MergedAuthenticationModel
import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.ReadingTimeLine
import com.quarinor.model.response.success.ResponseFromBackend
import com.quarinor.model.response.success.Scripture
import com.quarinor.model.response.success.StatusResponse
import com.quarinor.model.response.success.Verse
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * Paths here are relative and resolve against the base URL that HHApi gives the Retrofit builder.
 */
interface HHService {

    //Comment [quarinor] This method is used to get activate account
    @FormUrlEncoded
    @POST("public/auth/activate-account")
    fun activateAccountAsync(
        @Field("email") encodedEmail: String,
        @Field("activation_code") activationCode: String,
        @Header("Accept") accept: String
    ): Deferred<Response<AuthenticationModel>>

    /**
     * Posts the new address as the email form field to private/auth/reset-email and returns only a
     * StatusResponse.
     */
    @FormUrlEncoded
    @POST("private/auth/reset-email")
    fun changeEmailAsync(
        @Header("Authorization") token: String,
        @Field("email") email: String,
        @Header("Accept") accept: String
    ): Deferred<Response<StatusResponse>>

    /**
     * All three passwords are sent as form fields; nothing in this method checks that the new
     * password and its confirmation match.
     */
    @FormUrlEncoded
    @POST("private/auth/change/password")
    fun changePasswordAsync(
        @Header("Authorization") token: String,
        @Field("old_password") oldPassword: String,
        @Field("new_password") newPassword: String,
        @Field("new_password_confirmation") newPasswordConfirmation: String,
        @Header("Accept") accept: String
    ): Deferred<Response<StatusResponse>>

    //Comment [quarinor] This method is used to get clause details
    @GET("list/scriptures/{scripture}")
    fun getClausesAsync(
        @Header("Authorization") token: String,
        @Path("scripture") scriptureId: Int,
        @Header("Accept") accept: String
    ): Deferred<Response<Model<Clause>>>

    //Comment [quarinor] This method is used to get home screen progress details
    @GET("home")
    fun getHomeDataAsync(
        @Header("Authorization") token: String,
        @Header("Accept") accept: String
    ): Deferred<Response<GlobalProgressModel>>

    /**
     * A GET with no parameters besides the two headers; the token alone tells the server whose
     * logs to return.
     */
    @GET("private/auth/latest/logs")
    fun getLatestLogAsync(
        @Header("Authorization") token: String,
        @Header("Accept") accept: String
    ): Deferred<Response<LatestLogsModel>>

    //Comment [quarinor] This method is used to get scriptures details
    @GET("list/testament/{testament}")
    fun getScripturesAsync(
        @Header("Authorization") token: String,
        @Path("testament") testamentId: Int,
        @Header("Accept") accept: String
    ): Deferred<Response<Model<Scripture>>>

    //Comment [quarinor] This method is used to get progress time line
    @GET("list/progress/{year}/{month}")
    fun getTimeLineAsync(
        @Header("Authorization") token: String,
        @Path("year") year: Int,
        @Path("month") month: Int,
        @Header("Accept") accept: String
    ): Deferred<Response<ReadingTimeLine>>

    //Comment [quarinor] This method is used to get scriptures verses
    @GET("list/scriptures/{scripture}/{clause}")
    fun getVersesAsync(
        @Header("Authorization") token: String,
        @Path("scripture") scriptureId: Int,
        @Path("clause") clauseId: Int,
        @Header("Accept") accept: String
    ): Deferred<Response<Model<Verse>>>

    /**
     * Takes no token, form fields or body, yet returns the same AuthenticationModel type as
     * loginAsync and refreshTokenAsync.
     */
    @POST("public/auth/guest/register")
    fun loginAsGuestAsync(
        @Header("Accept") accept: String
    ): Deferred<Response<AuthenticationModel>>

    //Comment [quarinor] This method is used to login
    @POST("public/auth/login")
    @FormUrlEncoded
    fun loginAsync(
        @Field("login") email: String,
        @Field("password") password: String,
        @Header("Accept") accept: String
    ): Deferred<Response<AuthenticationModel>>

    /**
     * Sends the current session's token together with login and password to the merge path, and
     * returns a MergedAuthenticationModel instead of the AuthenticationModel that loginAsync
     * returns.
     */
    @POST("public/auth/login/merge")
    @FormUrlEncoded
    fun loginFromGuestAsync(
        @Header("Authorization") token: String,
        @Field("login") email: String,
        @Field("password") password: String,
        @Header("Accept") accept: String
    ): Deferred<Response<MergedAuthenticationModel>>

    /**
     * Only the token identifies which session to end; the request has no body.
     */
    @POST("private/auth/logout")
    fun logoutAsync(
        @Header("Authorization") token: String,
        @Header("Accept") accept: String
    ): Deferred<Response<StatusResponse>>

    /**
     * Lives under the public path but still needs the current token in the Authorization header,
     * and answers with a fresh AuthenticationModel.
     */
    @POST("public/auth/refresh")
    fun refreshTokenAsync(
        @Header("Authorization") token: String,
        @Header("Accept") accept: String
    ): Deferred<Response<AuthenticationModel>>

    /**
     * The token is nullable because Retrofit leaves out a header whose value is null, so
     * registration works with or without a session. It returns only a StatusResponse, so no token
     * comes back from this call.
     */
    @POST("public/auth/register")
    @FormUrlEncoded
    fun registerAsync(
        @Header("Authorization") token: String?,
        @Field("username") username: String,
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("password_confirmation") passwordConfirmation: String,
        @Header("Accept") accept: String
    ): Deferred<Response<StatusResponse>>

    //Comment [quarinor] This method is used to register resend code before activation
    @FormUrlEncoded
    @POST("public/auth/resend-activation-code")
    fun resendActivationCodeAsync(
        @Field("email") encodedEmail: String,
        @Header("Accept") accept: String
    ): Deferred<Response<StatusResponse>>

    /**
     * Posts with no body to completed/progress and returns the same ResponseFromBackend type as
     * sendProgressAsync.
     */
    @POST("completed/progress")
    fun resetProgressAsync(
        @Header("Authorization") token: String,
        @Header("Accept") accept: String
    ): Deferred<Response<ResponseFromBackend>>

    /**
     * Not form-encoded: the model is written as JSON by the Moshi converter and sent as the
     * request body.
     */
    @POST("save/progress")
    fun sendProgressAsync(
        @Header("Authorization") token: String,
        @Header("Accept") accept: String,
        @Body sendProgressModel: SendProgressModel
    ): Deferred<Response<ResponseFromBackend>>

    /**
     * Needs only the email field and no token, since the user may not be logged in.
     */
    @FormUrlEncoded
    @POST("public/auth/send-reset-code")
    fun sendResetCodeAsync(
        @Field("email") email: String,
        @Header("Accept") accept: String
    ): Deferred<Response<StatusResponse>>

    /**
     * The birthday text is sent exactly as the caller formats it; this method sets no date format.
     */
    @FormUrlEncoded
    @POST("private/auth/update")
    fun updateBirthdayAsync(
        @Header("Authorization") token: String,
        @Field("birthday") birthday: String,
        @Header("Accept") accept: String
    ): Deferred<Response<StatusResponse>>

    /**
     * Sends only full_name, so the other profile values are not part of this request.
     */
    @FormUrlEncoded
    @POST("private/auth/update")
    fun updateFullNameAsync(
        @Header("Authorization") token: String,
        @Field("full_name") fullName: String,
        @Header("Accept") accept: String
    ): Deferred<Response<StatusResponse>>

    /**
     * The Int is written into the form as decimal text, for example 2 becomes gender=2.
     */
    @FormUrlEncoded
    @POST("private/auth/update")
    fun updateGenderAsync(
        @Header("Authorization") token: String,
        @Field("gender") gender: Int,
        @Header("Accept") accept: String
    ): Deferred<Response<StatusResponse>>

    /**
     * Sends both language fields in one request, mapping langApps to lang_profile and langContent
     * to lang_bible.
     */
    @FormUrlEncoded
    @POST("private/auth/update")
    fun updateLanguageAsync(
        @Header("Authorization") token: String,
        @Field("lang_profile") langApps: String,
        @Field("lang_bible") langContent: String,
        @Header("Accept") accept: String
    ): Deferred<Response<StatusResponse>>

    /**
     * Sends only the nationality field to the shared update path.
     */
    @FormUrlEncoded
    @POST("private/auth/update")
    fun updateNationAsync(
        @Header("Authorization") token: String,
        @Field("nationality") nationality: String,
        @Header("Accept") accept: String
    ): Deferred<Response<StatusResponse>>

    /**
     * Sends the new nickname under the username field, the same field name that registerAsync
     * uses.
     */
    @FormUrlEncoded
    @POST("private/auth/update")
    fun updateNicknameAsync(
        @Header("Authorization") token: String,
        @Field("username") username: String,
        @Header("Accept") accept: String
    ): Deferred<Response<StatusResponse>>

    /**
     * A multipart request whose part has no name in the annotation, so the MultipartBody.Part
     * itself must carry the form name, file name and content type.
     */
    @Multipart
    @POST("private/auth/upload/avatar")
    fun uploadProfileAsync(
        @Header("Authorization") token: String,
        @Part file: MultipartBody.Part,
        @Header("Accept") accept: String
    ): Deferred<Response<StatusResponse>>

}
