package lib.module.common.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * The fragment shown on top: the last one added that is still visible.
 */
fun FragmentManager.currentFragment(): Fragment? = fragments.lastOrNull { it.isVisible }
