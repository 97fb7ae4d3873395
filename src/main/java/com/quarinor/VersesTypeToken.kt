/*
 * Captures the generic Model of Verse type so Gson can deserialize it at runtime.
 */
package com.quarinor

import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.Verse
import com.google.gson.reflect.TypeToken

class VersesTypeToken : TypeToken<Model<Verse>>()
