/*
 * Holds one alert message with its active flag, type, transit type, comma-separated affected
 * lines, id and timestamp, and turns it into the generic TransitAlert. getTransitAlert copies the
 * id, timestamp and transit type across, replaces escaped newlines in the text with real ones, and
 * splits the line list into routes.
 */
package com.elsarel.transitapis.model.elsarel

import android.util.Log
import com.elsarel.transitapis.model.TransitAlert
import java.util.Arrays
import kotlin.text.Regex

class DMMessage {
    var isActive = false
    var message: String? = null

    var type: String? = null

    var transitType: String? = null

    var linesAffected: String? = null
    var id: String? = null
        private set

    var timestamp: String? = null

    override fun toString(): String {
        return ("DMMessage{" +
                "active=" + isActive +
                ", message='" + message + '\'' +
                ", type='" + type + '\'' +
                ", transitType='" + transitType + '\'' +
                ", linesAffected='" + linesAffected + '\'' +
                ", id='" + id + '\'' +
                '}')
    }

    /**
     * Requires message and linesAffected to be set, because a null in either makes its !! throw
     * NullPointerException.
     */
    fun getTransitAlert(): TransitAlert {
        Log.d("DMMessage", message!!)
        // Turns escaped "\n" sequences into real line breaks
        Log.d("DMMessage", Regex("\\\\n").replace(message!!, "\\\n"))

        val transitAlert = TransitAlert()
        transitAlert.setId(id)
        transitAlert.setDate(timestamp)
        transitAlert.setDescription(Regex("\\\\n").replace(message!!, "\\\n"))
        transitAlert.setType(transitType)
        // The split keeps spaces and empty entries: "10, 12" gives "10" and " 12", and "" gives
        // one empty route.
        val routesAffected = linesAffected!!.split(",").toTypedArray()
        transitAlert.setRoutesAffected(Arrays.asList(*routesAffected))

        return transitAlert
    }
}
