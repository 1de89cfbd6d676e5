package com.ixrozo.android

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.ixrozo.android.home.activity.HomeActivity
import com.ixrozo.android.pos.main.activity.POSMainActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** The point of sale, against the server stand-in. */
class PosTest : ServerTest() {

    @Test
    fun homeMenuOpensPosHub() {
        signIn("081234567890", "rahasia123")
        val home = open<HomeActivity>(HomeActivity.createIntent(app))
        await { home.findViewById<View>(R.id.menu_pos) }.performClick()
        val hub = open<POSMainActivity>(started(home))
        assertEquals(app.getString(R.string.title_pos_main), await { hub.findViewById<Toolbar>(R.id.toolbar) }.title)
    }
}
