/*
 * Wraps a callback that receives a selected Scripture item.
 */
package com.quarinor.adapter

import com.quarinor.model.response.success.Scripture

class ScriptClickListener(val clickListener: (book: Scripture) -> Unit)
