/*
 * Re-exports the cart and shops interactors under this package name.
 */
package shared.app.core.domain.usecase.interactor

typealias CartInteractor = shared.app.core.domain.usecases.interactors.CartInteractor

typealias ShopsInteractor = shared.app.core.domain.usecases.interactors.ShopsInteractor
