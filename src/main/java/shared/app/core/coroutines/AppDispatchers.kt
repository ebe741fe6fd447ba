/*
 * Exposes the IO dispatcher to shared code under one name.
 */
package shared.app.core.coroutines

import kotlinx.coroutines.Dispatchers

object AppDispatchers {
    val IO = Dispatchers.IO
}
