/*
 * Builds view models that are tied to a lifecycle owner: each instance registers its observer
 * while it is being constructed, so creating one is enough to receive events until destruction.
 * The getViewModel extensions create instances by reflection, so the target class needs a public
 * constructor with exactly the requested parameter types, or getConstructor throws.
 */
package m.mifan.acase.core.viewmodel

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Base of the screens' view models: follows the owner's lifecycle, passes every event to
 * onLifecycleChange and calls release on ON_DESTROY.
 */
open class LifecycleViewModel(lifecycleOwner: LifecycleOwner, protected val context: Context) {
    init {
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            onLifecycleChange(event)
            // onLifecycleChange runs first, so subclasses still see ON_DESTROY before release
            // frees their resources.
            if (event == Lifecycle.Event.ON_DESTROY) release()
        })
    }

    open fun onLifecycleChange(event: Lifecycle.Event) {
    }

    open fun release() {
    }
}

/**
 * Needs a public constructor taking only a LifecycleOwner.
 */
inline fun <reified T : LifecycleViewModel> LifecycleOwner.getViewModel() : T {
    return T::class.java
        .getConstructor(LifecycleOwner::class.java)
        .newInstance(this)
}

inline fun <reified T : LifecycleViewModel> FragmentActivity.getViewModel() : T {
    return T::class.java
        .getConstructor(LifecycleOwner::class.java, Context::class.java)
        .newInstance(this, this)
}

/**
 * requireContext throws when the fragment is not attached, so call this only after attachment.
 */
inline fun <reified T : LifecycleViewModel> Fragment.getViewModel() : T {
    return T::class.java
        .getConstructor(LifecycleOwner::class.java, Context::class.java)
        .newInstance(this, requireContext())
}
