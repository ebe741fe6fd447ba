/*
 * Exposes the coroutine Default dispatcher under one shared name.
 */
package app.core.base.coroutines

import kotlinx.coroutines.Dispatchers

object AppDispatchers {
    val Default = Dispatchers.Default
}
