/*
 * Formats a date as an ISO-8601 timestamp with a zone offset, using the US locale.
 */
package app.core.shared.data.common.helpers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object InteractorHelpers {
    fun format(date: Date): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(date)
}
