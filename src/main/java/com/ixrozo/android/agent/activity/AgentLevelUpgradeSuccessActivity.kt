/*
 * Shows an agent level upgrade result: an entity carried in the launch intent sets a looping badge
 * animation, a title, a subtitle and the button label. Callers build the intent with createIntent,
 * and onCreate reads the entity back under the same extra key before binding. The action button
 * closes this screen and, through the overridden back handler, starts the screen supplied by the
 * injected view model.
 */
package com.ixrozo.android.agent.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.ixrozo.android.R
import lib.core.base.data.upgrade.UpgradeSuccessViewEntity
import lib.core.base.navigation.RechargeViewModel
import org.koin.android.ext.android.inject

class AgentLevelUpgradeSuccessActivity : AppCompatActivity() {
    companion object {
        fun createIntent(context: Context, upgradeSuccessViewEntity: UpgradeSuccessViewEntity): Intent {
            val intent = Intent(context, AgentLevelUpgradeSuccessActivity::class.java)
            // This key must match the one read in onCreate.
            intent.putExtra("UPGRADE_SUCCESS_VIEW_ENTITY", upgradeSuccessViewEntity)
            return intent
        }
    }

    private val viewModel: RechargeViewModel by inject()

    private fun bindUpgradeSuccess(entity: UpgradeSuccessViewEntity) {
        val lottieView = findViewById<LottieAnimationView>(R.id.lottieView)
        // For example, level "superpremium" selects the gold file, "premium" selects the bronze
        // one, and any other value yields null.
        val fileName = when (entity.level) {
            "premium" -> "lottie_bedgesbronze.json"
            "superpremium" -> "lottie_bedgesgold.json"
            else -> null
        }
        lottieView.setAnimation(fileName)
        lottieView.setRepeatCount(LottieDrawable.INFINITE)
        lottieView.playAnimation()

        findViewById<TextView>(R.id.titleView)?.text = entity.title
        findViewById<TextView>(R.id.subTitleView)?.text = entity.description

        findViewById<Button>(R.id.actionButton)?.let {
            it.text = entity.buttonText
        }
        // finish marks this screen to close, then the overridden onBackPressed starts the view
        // model's back screen.
        findViewById<Button>(R.id.actionButton)?.setOnClickListener {
            finish()
            onBackPressed()
        }
    }

    // Leaving this screen opens the screen provided by the view model instead of going back.
    override fun onBackPressed() {
        startActivity(viewModel.createBackIntent(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lottie_base)
        // Reads the entity that createIntent stored under the same key.
        val upgradeSucc = intent.getParcelableExtra<UpgradeSuccessViewEntity>("UPGRADE_SUCCESS_VIEW_ENTITY")
        bindUpgradeSuccess(upgradeSucc)
    }
}
