package com.ixrozo.android.base.presentation

import android.widget.RemoteViewsService

/**
 * A service that fills a home-screen widget's list; it asks the widget to redraw itself when the
 * session is gone.
 */
abstract class BaseService : RemoteViewsService() {

    abstract fun refreshWidget()
}
