/*
 * Wraps the callback that ClausesAdapter calls with the tapped Clause.
 */
package com.quarinor.adapter

import com.quarinor.model.response.success.Clause

class ClausesClickListener(val clickListener: (item: Clause) -> Unit) {

}
