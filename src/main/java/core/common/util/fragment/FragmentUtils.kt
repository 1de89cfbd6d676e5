/*
 * Exposes the currentFragment extension of a FragmentManager as a plain function on an object.
 */
package core.common.util.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import lib.module.common.fragment.currentFragment

object FragmentUtils {

    fun getCurrentFragment(fragmentManager: FragmentManager): Fragment? = fragmentManager.currentFragment()
}
