/*
 * Decides at splash time whether the stored session can be used. It checks the saved access token,
 * asks the auth interactor to authenticate off the main thread and, on an invalid or expired JWT
 * error, tries one token refresh. Each step is published into authState for the fragment to
 * observe. fetchProfile separately loads the consumer profile as a QrCode.
 */
package ua.com.wl.presentation.screens.auth.splash

import android.app.Application
import shared.ui.flow.state.ext.setCompleted
import shared.ui.flow.state.ext.setError
import shared.ui.flow.state.ext.setIdle
import shared.ui.flow.state.ext.setLoading
import shared.ui.flow.state.ext.setSuccess
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import app.core.base.domain.model.consumer.profile.qr.code.QrCode
import app.core.base.domain.interactor.common.AuthInteractor
import app.core.base.domain.interactor.common.ConsumerInteractor
import app.core.base.presentation.state.Resource
import app.core.base.coroutines.AppDispatchers
import ua.com.wl.archetype.mvvm.view.fragment.StatelessFragmentViewModel
import ua.com.wl.dlp.data.store.AuthDataStore

/**
 * VM для [SplashFragment].
 */
class SplashFragmentVM(
    application: Application,
    val authDataStore: AuthDataStore,
    val authInteractor: AuthInteractor,
    val consumerInteractor: ConsumerInteractor
) : StatelessFragmentViewModel(application) {

    /**
     * Состояние авторизации.
     */
    val authState: MutableStateFlow<Resource<Unit>> = MutableStateFlow(Resource.Idle)

    /**
     * Основной метод для старта проверки авторизации пользователя.
     */
    suspend fun authentication() {
        // A missing or empty token skips the network call entirely and reports Error with no
        // exception, so the screen can treat the user as not signed in.
        if (authDataStore.accessToken().isNullOrEmpty()) {
            authState.setError(null)
            return
        }

        authState.setLoading()

        // The interactor call runs on AppDispatchers.Default, and the chained handlers below react
        // to the result it returns.
        withContext(AppDispatchers.Default) {
            authInteractor.authenticate()
        }.onSuccess {
            authState.setSuccess()
        }.onFailure {
            authState.setIdle()
        }.onErrorSuspend { exception ->
            when (exception.message) {
                // Токен недействителен или истёк — пробуем его обновить.
                "ERROR_JWT_INVALID",
                "ERROR_JWT_EXPIRED" -> {
                    authState.setLoading()
                    withContext(AppDispatchers.Default) {
                        authInteractor.refreshToken()
                            .onSuccess {
                                authState.setSuccess()
                            }.onFailure {
                                authState.setIdle()
                            }.onError {
                                authState.setError(it)
                            }
                    }
                }
                else -> authState.setError(exception)
            }
        }.onSuccess {
            authState.setCompleted()
        }
    }

    /**
     * Получить данные профиля потребителя.
     *
     * @return [QrCode].
     */
    suspend fun fetchProfile(): QrCode {
        // The profile load does not touch authState; a failed load surfaces through getOrThrow to
        // the caller.
        return consumerInteractor.getProfile().getOrThrow()
    }
}
