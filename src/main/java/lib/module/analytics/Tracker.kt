// Stand-in for the analytics service's tracker, which can't be had here: it keeps who is signed
// in for the events that follow, in memory.
package lib.module.analytics

class Tracker private constructor() {

    data class Session(
        val userId: String? = null,
        val email: String? = null,
        val phone: String? = null,
        val name: String? = null,
        val isDormant: Boolean = false
    )

    var session = Session()

    companion object {
        private val instance = Tracker()

        fun getInstance() = instance
    }
}
