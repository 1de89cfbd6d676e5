/*
 * Activity that shows a looping Lottie animation with a title, a subtitle and one button, all
 * taken from a LottieViewEntity. Callers build the launch intent with createIntent, which stores a
 * key string. On first access the entity is fetched from Koin with that key as a named qualifier,
 * so a matching named definition must exist or the lookup fails. onCreate sets the layout and then
 * binds the entity.
 */
package com.ixrozo.android.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.ixrozo.android.R
import org.koin.android.ext.android.get
import org.koin.core.qualifier.named

class LottieActivity : AppCompatActivity() {

    private val entity: LottieViewEntity by lazy {
        intent.getStringExtra("KEY").let {
            named(it ?: "")
        }.let {
            get<LottieViewEntity>(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lottie_base)
        bindEntity(entity)
    }
    private fun bindEntity(entity: LottieViewEntity) {
        // The !! means the layout must contain lottieView; the text views and the button are
        // optional and are skipped through safe calls.
        findViewById<LottieAnimationView>(R.id.lottieView)!!.run {
            this.setAnimation(entity.lottieFile)
            this.repeatCount = LottieDrawable.INFINITE
            this.playAnimation()
        }
        findViewById<TextView>(R.id.titleView)?.text = entity.title
        findViewById<TextView>(R.id.subTitleView)?.text = entity.subTitle
        findViewById<Button>(R.id.actionButton)?.text = entity.buttonText
        findViewById<Button>(R.id.actionButton)?.setOnClickListener {
            // finish is requested before the callback runs, and the callback receives the clicked
            // button view.
            finish()
            entity.onButtonClick(it)
        }
    }


    companion object {
        fun createIntent(context: Context, key: String): Intent {
            return Intent(context, LottieActivity::class.java).apply { putExtra("KEY", key) }
        }
    }

    data class LottieViewEntity(
            val sessionName: String,
            val lottieFile: String,
            val title: String,
            val subTitle: String,
            val buttonText: String,
            val onButtonClick: (View) -> Unit
    )
}
