/*
 * Shows a fixed list of account information links and the installed app version. The list holds
 * four rows, each given only a title and a click action. Each action asks rechargeViewModel, which
 * this class does not declare, for a web intent built from the row's title and a URL string
 * resource, then starts it. The version text is read from the package manager for this app's own
 * package and joined to a label.
 */
package com.ixrozo.android.user.account.activity

import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feature.core.user.account.information.adapter.AccountInfoAdapter
import app.feature.core.user.account.information.model.AccountInfoItemModel
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseActivity2
import com.ixrozo.android.base.presentation.DividerItemDecoration

class InformationAccountActivity : BaseActivity2() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_information)

        // run makes the RecyclerView the receiver, which is why the activity must be named as
        // this@InformationAccountActivity wherever a context or string is needed.
        this.findViewById<RecyclerView>(R.id.recycler_view_account_info).run {
            // A linear layout manager lists the rows vertically, in the same order as the list
            // below.
            this.layoutManager = LinearLayoutManager(this@InformationAccountActivity)
            this.addItemDecoration(DividerItemDecoration(this@InformationAccountActivity, 1))
            // The rows are fixed at creation, so adding a link means adding another
            // AccountInfoItemModel here with its own title and URL resources; the first and third
            // constructor arguments are null for every row.
            this.adapter = AccountInfoAdapter(
                    listOf(
                            AccountInfoItemModel(
                                    null,
                                    this@InformationAccountActivity.getString(R.string.title_account_info_terms_and_conditions),
                                    null,
                                    {
                                        // The row's title string is passed again to
                                        // createWebIntent, together with the terms URL resource;
                                        // each row follows this pattern with its own pair.
                                        startActivity(
                                            this@InformationAccountActivity.rechargeViewModel.createWebIntent(
                                                    this@InformationAccountActivity,
                                                    this@InformationAccountActivity.getString(R.string.title_account_info_terms_and_conditions),
                                                    this@InformationAccountActivity.getString(R.string.url_term_and_conditions)
                                            )
                                    )
                                    }
                            ),
                            AccountInfoItemModel(
                                    null,
                                    this@InformationAccountActivity.getString(R.string.title_account_info_refund_policy),
                                    null,
                                    {
                                        // Because the title resource is shared by the row label
                                        // and the intent, renaming it changes both together.
                                        startActivity(
                                            this@InformationAccountActivity.rechargeViewModel.createWebIntent(
                                                    this@InformationAccountActivity,
                                                    this@InformationAccountActivity.getString(R.string.title_account_info_refund_policy),
                                                    this@InformationAccountActivity.getString(R.string.url_refund_policy)
                                            )
                                    )
                                    }
                            ),
                            AccountInfoItemModel(
                                    null,
                                    this@InformationAccountActivity.getString(R.string.title_account_info_privacy_policy),
                                    null,
                                    {
                                        startActivity(
                                            this@InformationAccountActivity.rechargeViewModel.createWebIntent(
                                                    this@InformationAccountActivity,
                                                    this@InformationAccountActivity.getString(R.string.title_account_info_privacy_policy),
                                                    this@InformationAccountActivity.getString(R.string.url_privacy_policy)
                                            )
                                    )
                                    }
                            ),
                            AccountInfoItemModel(
                                    null,
                                    this@InformationAccountActivity.getString(R.string.title_account_info_about_us),
                                    null,
                                    {
                                        startActivity(
                                            this@InformationAccountActivity.rechargeViewModel.createWebIntent(
                                                    this@InformationAccountActivity,
                                                    this@InformationAccountActivity.getString(R.string.title_account_info_about_us),
                                                    this@InformationAccountActivity.getString(R.string.url_about)
                                            )
                                    )
                                    }
                            )
                    )
            )
        }

        // getPackageInfo throws NameNotFoundException when the package is not found, so the lookup
        // is wrapped; flags of 0 request only the basic package info, which includes the version
        // fields.
        try {
            val manager = this.packageManager
            val info = manager.getPackageInfo(
                    this.packageName, 0
            )
            val version = info.versionName
            val build = info.versionCode
            // For example, a versionName of 2.1.0 and a versionCode of 45 give the version label
            // string followed by " 2.1.0 (45)".
            this.findViewById<TextView>(R.id.text_view_version).text =
                    "${getString(R.string.label_android_version)} $version ($build)"
        } catch (e: PackageManager.NameNotFoundException) {
            // The version label stays unset when the package info is unavailable
        }

    }
}
