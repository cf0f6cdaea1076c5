package cn.renvofen.qscase.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A fragment whose view is inflated from layout(); onViewInit() runs once the view is created.
 */
abstract class BaseFragment : Fragment() {

    abstract fun layout(): Int

    open fun onViewInit() {}

    /**
     * attachToRoot is false because the fragment manager adds the view to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layout(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super, so the view exists and subclasses can look up their views here.
        onViewInit()
    }
}
