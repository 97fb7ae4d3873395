/*
 * Subclassing keeps the full Model<Scripture> type at runtime, so Gson can deserialize into it.
 */
package com.quarinor.viewmodel

import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.Scripture
import com.google.gson.reflect.TypeToken

class ScripturesScriptureTypeToken : TypeToken<Model<Scripture>>()
