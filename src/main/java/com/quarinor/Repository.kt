package com.quarinor

import android.content.Context
import androidx.core.content.edit
import com.quarinor.model.response.success.Clause
import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.Scripture
import com.quarinor.model.response.success.StatusResponse
import com.quarinor.network.HHApi
import com.quarinor.util.toDecimal
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import retrofit2.Response

class Repository {
    /**
     * Lazy, so calls that only use the network never open the database.
     */
    private val database by lazy { QuariNorDatabase.getInstance() }
    suspend fun cancelAllRequest() {
    }

    suspend fun getDatabaseScriptures(
        testamentId: Int,
        context: Context
    ): Model<Scripture> {
        // Only testamentId 1 goes to the Old cache below; every other id, not just the new
        // testament's, overwrites the New cache under the same "data" key.
        val models = database.scriptureDao().getScriptures(testamentId)
        val model = Model(models)

        // save result locally
        context.getSharedPreferences(
            if (testamentId == 1) "com.bibletag.util.OldScriptureModel"
            else "com.bibletag.util.NewScriptureModel",
            Context.MODE_PRIVATE
        ).edit {
            putString(
                "data",
                Gson().toJson(
                    model,
                    object : TypeToken<Model<Scripture>>() {}.type
                )
            )
        }

        return model
    }

    suspend fun getGlobalData(): GlobalData {
        return database.globalDataDao().getData()
    }

    suspend fun calculateScriptureProgress(scriptureId: Int): Double {
        return database.scriptureDao().calculateProgress(scriptureId).toDecimal(2)
    }

    suspend fun calculateTotalProgress(): Double {
        return database.verseDao().calculateTotalProgress().toDecimal(2)
    }

    suspend fun getClauses(scriptureId: Int): List<Clause> {
        return database.clauseDao().getClauses(scriptureId)
    }

    suspend fun getAllProgressInDB(): List<Progress> {
        return database.progressDao().getAll()
    }

    /**
     * Returns null without sending anything when HHApi.retrofitService is null, so callers must
     * treat null separately from an HTTP error Response. The raw token gets the "Bearer " prefix
     * here, so callers must not add it themselves.
     */
    suspend fun getClauses(token: String, scriptureId: Int): Response<Model<Clause>>? {
        return HHApi.retrofitService?.getClausesAsync(
            token = "Bearer $token",
            scriptureId = scriptureId,
            appJson = "application/json"
        )
            ?.await()
    }

    suspend fun changeEmail(token: String, email: String): Response<StatusResponse>? {
        return HHApi.retrofitService?.changeEmailAsync(
            token = "Bearer $token",
            email = email,
            appJson = "application/json"
        )
            ?.await()
    }

    suspend fun changePassword(
        token: String,
        oldPassword: String,
        newPassword: String,
        newPasswordConfirmation: String
    ): Response<StatusResponse>? {
        return HHApi.retrofitService?.changePasswordAsync(
            token = "Bearer $token",
            oldPassword = oldPassword,
            newPassword = newPassword,
            confirmPassword = newPasswordConfirmation,
            appJson = "application/json"
        )
            ?.await()
    }
}
