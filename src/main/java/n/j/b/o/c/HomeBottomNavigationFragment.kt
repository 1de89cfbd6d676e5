/*
 * Runs the home screen's bottom bar, which is made of the BottomNavigationIcon children of the
 * root view. A tap on an icon, or the start index taken from the arguments, activates the icon
 * whose tag matches the index. The chosen index is then passed to the activity through
 * BottomNavigationListener.
 */
package n.j.b.o.c

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.Fragment
import com.ixrozo.android.R
import com.ixrozo.android.home.widget.BottomNavigationIcon

/**
 * The home screen's bottom bar: the tapped tab is marked and handed to the home screen.
 */
class HomeBottomNavigationFragment : Fragment(R.layout.fragment_home_bottom_navigation) {

    /**
     * Recomputed on each read; it is empty while there is no view, so selecting a tab before
     * onViewCreated activates nothing.
     */
    private val icons get() = (view as? ViewGroup)?.children?.filterIsInstance<BottomNavigationIcon>().orEmpty()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        icons.forEach { icon ->
            icon.listener = object : com.ixrozo.android.home.widget.BottomNavigationListener {
                override fun onItemClick(index: Int) = selectTab(index)
            }
        }
        // The start tab from newInstance, so the activity is told of it as soon as the bar exists.
        selectTab(requireArguments().getInt(KEY_INDEX))
    }

    fun selectTab(index: Int) {
        // The tag is compared as text, so index 2 activates only the icon tagged "2" and
        // deactivates all others. The host activity must implement BottomNavigationListener, since
        // the cast is not a safe cast.
        icons.forEach { it.isActivated = it.tag == index.toString() }
        (activity as BottomNavigationListener).onNavigate(index)
    }

    companion object {
        private const val KEY_INDEX = "INDEX"

        fun newInstance(index: Int) = HomeBottomNavigationFragment().apply { arguments = bundleOf(KEY_INDEX to index) }
    }
}
