package n.j.b.o.c

/**
 * The home screen, asked by its tabs for a tutorial or another tab.
 */
interface TutorialListener {

    fun onTutorialRequested(type: String)

    fun selectBottomTab(tabIndex: Int)
}
