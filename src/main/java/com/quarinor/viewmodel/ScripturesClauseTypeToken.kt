/*
 * Captures the same Model<Clause> type as ClausesClauseTypeToken, for use with Gson despite
 * erasure.
 */
package com.quarinor.viewmodel

import com.quarinor.model.response.success.Clause
import com.quarinor.model.response.success.Model
import com.google.gson.reflect.TypeToken

class ScripturesClauseTypeToken : TypeToken<Model<Clause>>()
