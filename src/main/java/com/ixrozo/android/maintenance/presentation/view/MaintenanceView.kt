package com.ixrozo.android.maintenance.presentation.view

interface MaintenanceView {

    /** The server is still under maintenance: wait before asking again. */
    fun startCountdown()

    /** The server answers again. */
    fun openNextScreen()
}
