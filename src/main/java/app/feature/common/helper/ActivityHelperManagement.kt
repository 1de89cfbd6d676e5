package app.feature.common.helper

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * A screen that hands the results of the screens it started to the one callback set last.
 */
abstract class ActivityHelperManagement : AppCompatActivity() {

    private var onResult: ((requestCode: Int, resultCode: Int, data: Intent?) -> Unit)? = null

    fun setOnActivityResult(block: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        onResult = block
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onResult?.invoke(requestCode, resultCode, data)
    }
}
