/*
 * Base ViewModel that holds the Application and has an empty onLaunch hook subclasses can
 * override.
 */
package ua.com.wl.archetype.mvvm.view.fragment

import android.app.Application
import androidx.lifecycle.AndroidViewModel

abstract class StatelessFragmentViewModel(application: Application) : AndroidViewModel(application) {
    open fun onLaunch() {}
}
