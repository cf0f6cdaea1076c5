package m.mifan.acase.core.viewmodel

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner

/**
 * Reflection lookup; subclasses must declare a public constructor taking only a LifecycleOwner, or
 * this throws NoSuchMethodException.
 */
inline fun <reified T : LifecycleViewModel> LifecycleOwner.getViewModel() : T {
    return T::class.java
        .getConstructor(LifecycleOwner::class.java)
        .newInstance(this)
}

/**
 * The activity serves as both owner and context, so the target needs a public (LifecycleOwner,
 * Context) constructor.
 */
inline fun <reified T : LifecycleViewModel> FragmentActivity.getViewModel() : T {
    return T::class.java
        .getConstructor(LifecycleOwner::class.java, Context::class.java)
        .newInstance(this, this)
}

inline fun <reified T : LifecycleViewModel> Fragment.getViewModel() : T {
    return T::class.java
        .getConstructor(LifecycleOwner::class.java, Context::class.java)
        .newInstance(this, requireContext())
}
