package n.j.b.i

/**
 * Told when a tutorial step ends: [dismiss] is true when its overlay was shown and dismissed now.
 */
interface TutorialCallback {

    fun onResult(dismiss: Boolean)
}
