/*
 * Short aliases that observe or read the current shop, give an empty flow that emits null, and
 * build a no-current-shop Error result.
 */
package shared.app.core.domain.base.interactor

import shared.app.core.domain.extensions.interactors.*
import shared.app.core.domain.usecases.interactors.ShopsInteractor
import ua.com.wl.dlp.domain.Result

fun ShopsInteractor.observe() = currentShopFlow(this)

fun ShopsInteractor.execute() = currentShop(this)

fun noShopFlow() = emptyFlow()

fun errorResult() = Result.Error(IllegalStateException("No current shop"))
