package n.j.b.o.c

/**
 * Told which tab of the home bottom bar was chosen.
 */
interface BottomNavigationListener {

    fun onNavigate(index: Int)
}
