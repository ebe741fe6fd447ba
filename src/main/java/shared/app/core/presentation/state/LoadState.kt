/*
 * Load state enum with only an initial value.
 */
package shared.app.core.presentation.state

enum class LoadState { INITIAL }
