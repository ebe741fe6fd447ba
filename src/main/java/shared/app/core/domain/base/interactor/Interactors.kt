package shared.app.core.domain.base.interactor

import kotlinx.coroutines.flow.flowOf
import shared.app.core.domain.usecases.interactors.ShopsInteractor
import ua.com.wl.dlp.domain.Result

fun ShopsInteractor.observe() = current

fun ShopsInteractor.execute() = Result.Success(current.value)

fun noShopFlow() = flowOf(null)

fun errorResult() = Result.Error(IllegalStateException("No current shop"))
