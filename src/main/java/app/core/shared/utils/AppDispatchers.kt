/*
 * Exposes the IO dispatcher for background work under one shared name.
 */
package app.core.shared.utils

import kotlinx.coroutines.Dispatchers

object AppDispatchers {
    val background = Dispatchers.IO
}
