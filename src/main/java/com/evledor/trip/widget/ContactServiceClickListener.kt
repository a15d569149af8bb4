/*
 * Stateless listener object, shared by the customer service sheet's contact item.
 */
package com.evledor.trip.widget

import android.view.View

internal object ContactServiceClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
