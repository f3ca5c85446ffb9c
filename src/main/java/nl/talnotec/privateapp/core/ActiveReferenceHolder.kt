/*
 * Holds one Firebase database reference with the listener attached to it, so that clear() can
 * detach the listener and then forget both.
 */
package nl.talnotec.privateapp.core

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

class ActiveReferenceHolder {
    var ref: DatabaseReference? = null
    var listener: CustomValueEventListener? = null

    fun clear() {
        if (ref != null) {
            ref!!.removeEventListener(listener as ValueEventListener)
        }
        ref = null
        listener = null
    }
}
