/*
 * Re-exports the consumer interactor and wraps the token calls. authenticate sends the stored
 * access token. refreshToken trades the stored refresh token for a new pair and saves both. Each
 * returns a Result, so exceptions arrive as Failure or Error instead of being thrown.
 */
package app.core.base.domain.interactor.common

import ua.com.wl.dlp.data.api.DlpApi
import ua.com.wl.dlp.data.store.AuthDataStore
import ua.com.wl.dlp.domain.Result
import ua.com.wl.dlp.domain.resultOf

typealias ConsumerInteractor = shared.app.core.domain.usecases.interactors.ConsumerInteractor

class AuthInteractor(private val api: DlpApi, private val store: AuthDataStore) {

    fun authenticate(): Result<Unit> = resultOf { api.authenticate(store.accessToken()) }

    fun refreshToken(): Result<Unit> = resultOf {
        val (accessToken, refreshToken) = api.refreshToken(store.refreshToken())
        store.save(accessToken, refreshToken)
    }
}
