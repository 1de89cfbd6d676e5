package n.j.b.o.e.a.a

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import app.core.data.preference.repository.UserPreferenceDataRepository
import app.core.main.user.profile.UserInteractor
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.lendmoney.activity.LendMoneySubmissionActivity
import com.ixrozo.android.loan.activity.LoanDashboardActivity
import com.ixrozo.android.pos.main.activity.POSMainActivity
import com.ixrozo.android.recharge.topup.presentation.TopUpSaldoActivity
import com.ixrozo.common.extension.CurrencyFormatter
import io.reactivex.rxjava3.disposables.CompositeDisposable
import n.j.b.o.c.TutorialListener
import n.j.b.o.e.HomeTabFragment
import org.koin.android.ext.android.inject

/**
 * The home tab: the signed-in agent and the balance, with the products and credit tabs.
 */
class HomeFragment : HomeTabFragment(R.string.title_home, listOf(R.string.tab_home_products, R.string.tab_home_credit)) {

    private val userPreferenceDataRepository: UserPreferenceDataRepository by inject()
    private val userInteractor: UserInteractor by inject()
    private val disposables = CompositeDisposable()
    private var tutorialRequested = false

    private var productMenu: View? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        productMenu = HomeProductMenu.attach(this, view as ViewGroup)
        super.onViewCreated(view, savedInstanceState)
        view.addView(TextView(view.context).apply {
            id = R.id.menu_pos
            setText(R.string.menu_pos)
            setPadding(48, 24, 48, 24)
            setOnClickListener { startActivity(POSMainActivity.createIntent(it.context)) }
        })
        view.addView(TextView(view.context).apply {
            id = R.id.menu_loan
            setText(R.string.label_loan_title)
            setPadding(48, 24, 48, 24)
            setOnClickListener { startActivity(LoanDashboardActivity.intent(it.context)) }
        })
        view.addView(TextView(view.context).apply {
            id = R.id.menu_lend_money
            setText(R.string.label_lend_money_title)
            setPadding(48, 24, 48, 24)
            setOnClickListener { startActivity(LendMoneySubmissionActivity.createIntent(it.context)) }
        })
        view.addView(TextView(view.context).apply {
            id = R.id.menu_top_up
            setText(R.string.ic_menu_home_topup)
            setPadding(48, 24, 48, 24)
            setOnClickListener { startActivity(TopUpSaldoActivity.createIntent(it.context)) }
        })
        // the home tab asks home for its coach marks, starting with the self-help one (a dormant agent's with
        // the inbox, ending at the target), once: the same instance comes back with each return to the tab,
        // and the overlay stays until it is tapped
        val dormant = userPreferenceDataRepository.user?.dormantKpi?.status == "dormant"
        if (!tutorialRequested) (activity as? TutorialListener)?.onTutorialRequested(if (dormant) "tuts_target" else "tuts_selfhelp")
        tutorialRequested = true
    }

    override fun onResume() {
        super.onResume()
        // the balance moves with what was paid elsewhere: the profile is fetched again each time home is shown
        (disposables + userInteractor.fetchUser().compose(IoThreadScheduler())).observe(viewLifecycleOwner) {
            if (it is Resource.Success) selectTab(selectedTab)
        }
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun content(tab: Int): CharSequence {
        productMenu?.visibility = if (tab == 0) View.VISIBLE else View.GONE
        val user = userPreferenceDataRepository.user ?: return ""
        return getString(R.string.label_home_greeting, user.name, CurrencyFormatter.format(user.balance.toDouble()))
    }

    companion object {
        fun newInstance(navIndex: Int) = HomeFragment().apply { arguments = bundleOf(KEY_NAV_INDEX to navIndex) }
    }
}
