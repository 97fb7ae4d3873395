/*
 * Wraps a callback that receives the tapped timeline row's data.
 */
package com.quarinor.adapter

import com.quarinor.model.response.success.ReadingTimeLine

class DatesClickListener(val clickListener: (data: ReadingTimeLine.Data) -> Unit)
