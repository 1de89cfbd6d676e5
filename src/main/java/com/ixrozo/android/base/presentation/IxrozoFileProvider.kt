/*
 * Subclasses FileProvider with no added behaviour, giving the app its own provider class to
 * declare.
 */
package com.ixrozo.android.base.presentation

import androidx.core.content.FileProvider

class IxrozoFileProvider : FileProvider()
