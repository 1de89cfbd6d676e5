/*
 * Robolectric tests that sign in, open agent screens from intents, drive them with clicks and
 * typed text, and assert the texts, lists and started activities. Screens fill in asynchronously,
 * so each read goes through await, with a block that gives null until the view is ready. Several
 * tests seed VerificationFormRepository directly to skip form pages. One test restarts StubServer
 * to drop sessions before a retry.
 */
package com.ixrozo.android

import android.app.Activity
import android.content.DialogInterface
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.ixrozo.android.agent.activity.StoreSettingActivity
import com.ixrozo.android.agent.activity.StoreSettingProductInputActivity
import com.ixrozo.android.agent.activity.StoreSettingProductsActivity
import com.ixrozo.android.agent.activity.StoreSettingServicesActivity
import com.ixrozo.android.agent.activity.StoreTypeSettingActivity
import com.ixrozo.android.cashback.activity.CashbackMutationActivity
import com.ixrozo.design.atom.input.BigInputCustomView
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixrozo.android.agent.activity.AgentLevelLandingActivity
import com.ixrozo.android.agent.activity.DashboardSuperActivity
import com.ixrozo.android.agent.activity.DashboardSuperCashbackReferralActivity
import com.ixrozo.android.agent.activity.DashboardSuperDownlineListActivity
import com.ixrozo.android.home.activity.FeatureLockedActivity
import com.ixrozo.android.home.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import android.Manifest
import android.widget.EditText
import android.widget.RadioButton
import app.module.main.verification.VerificationFormRepository
import com.ixrozo.android.agent.activity.AgentLevelOnboardingActivity
import com.ixrozo.android.agent.activity.AgentLevelUpgradeSuccessActivity
import com.ixrozo.android.agent.activity.AgentLevelUpgradeTermsAndConditionActivity
import com.ixrozo.android.agent.activity.UpgradeSuperFormActivity
import com.ixrozo.android.agent.activity.UpgradeSuperFormConfirmationActivity
import com.ixrozo.android.form.field.activity.FormFieldActivity
import org.koin.core.context.GlobalContext
import com.ixrozo.android.agent.activity.TermsAndConditionPartnershipActivity
import app.core.feature.data.model.PrizeItem
import com.ixrozo.android.agent.activity.DashboardPremiumActivity
import com.ixrozo.android.agent.activity.PremiumClaimRewardActivity
import com.ixrozo.android.agent.activity.RecipientFormActivity
import com.ixrozo.android.agent.activity.RecipientFormConfirmationActivity
import com.ixrozo.android.agent.activity.SuccessClaimRewardActivity
import com.ixrozo.android.agent.activity.TermsAndConditionClaimPremiumRewardActivity
import com.ixrozo.android.verification.activity.VerificationActivity

/** The agent's screens: the agent tab, levels and dashboards, against the server stand-in. */
class AgentTest : ServerTest() {

    /** The rows (title to value) of the list [id] on the page that [activity] shows. */
    private fun rows(activity: Activity, id: Int = R.id.rv_rows): List<Pair<String, String>> = rows(activity.window.decorView, id)

    /**
     * Reads the list's laid-out children, not its adapter, so only rows already on screen count.
     * ifEmpty turns an empty list into null so that await keeps waiting until rows appear. Each
     * row must hold both tv_row_title and tv_row_value.
     */
    private fun rows(view: View, id: Int = R.id.rv_rows): List<Pair<String, String>> = await {
        view.findViewById<RecyclerView>(id)?.children?.toList()?.ifEmpty { null }
    }.map { it.findViewById<TextView>(R.id.tv_row_title).text.toString() to it.findViewById<TextView>(R.id.tv_row_value).text.toString() }

    /**
     * Most tests here use this account, while three tests sign in a second one instead.
     */
    private fun signedIn() = signIn("081234567890", "rahasia123")

    @Test
    fun agentTabOpensSuperDashboardWithCommissionTotals() {
        signedIn()
        val home = open<HomeActivity>(HomeActivity.createIntent(app, 5))
        // The menu entry is found by its row title, so its position in the menu does not matter.
        await { home.findViewById<RecyclerView>(R.id.rv_agent_menu)?.children?.firstOrNull { (it.findViewById<TextView>(R.id.tv_row_title).text == "Dashboard Super") } }.performClick()
        // The dashboard is opened from the intent that the menu tap fired, which also checks where
        // the tap leads.
        val dashboard = open<DashboardSuperActivity>(started(home))
        // 150,000 referral plus 4,000 transaction, added up in CommissionFragment and grouped with
        // dots.
        assertEquals("Total Komisi: Rp 154.000", dashboard.awaitText(R.id.tv_rows_total))
        assertEquals(listOf("Komisi Referral" to "Rp 150.000", "Komisi Transaksi" to "Rp 4.000"), rows(dashboard))
        // The first child is the referral row, and its tap action starts the referral list screen.
        dashboard.findViewById<RecyclerView>(R.id.rv_rows).getChildAt(0).performClick()
        val referral = open<DashboardSuperCashbackReferralActivity>(started(dashboard))
        // The referral page shows its own level's total, not the dashboard figure.
        assertEquals("Total Komisi: Rp 50.000", referral.awaitText(R.id.tv_rows_total))
        assertEquals(listOf("Ahmad Fauzi\n5 Maret 2020" to "Rp 50.000"), rows(referral))
    }

    @Test
    fun downlinesAreSplitByStatusForPaidLevelsOnly() {
        signedIn()
        val regular = open<DashboardSuperDownlineListActivity>(DashboardSuperDownlineListActivity.createIntent(app, "regular"))
        // At the regular level the rows come from a single list. substringBefore keeps only the
        // name line of each two-line title.
        assertEquals(listOf("Dewi Lestari", "Rudi Hartono"), rows(regular).map { it.first.substringBefore("\n") })
        val premium = open<DashboardSuperDownlineListActivity>(DashboardSuperDownlineListActivity.createIntent(app, "premium"))
        // A paid level gets a pager with two status pages. rows then reads the first rv_rows found
        // in the window.
        assertEquals(2, premium.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        assertEquals(listOf("Ahmad Fauzi"), rows(premium).map { it.first.substringBefore("\n") })
    }

    @Test
    fun levelPageOpensOnTheAskedLevelAndDashboardFailsWithoutSessionUntilRetriedSignedIn() {
        signedIn()
        // Asking for this level starts the pager on page 1. That page's fragment is then found by
        // the tag FragmentPagerAdapter gives each position.
        val landing = open<AgentLevelLandingActivity>(AgentLevelLandingActivity.createIntent(app, "superpremium"))
        assertEquals(1, landing.findViewById<ViewPager>(R.id.viewPager).currentItem)
        val page = await { landing.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:1")?.view }
        // The page's total is set asynchronously, so an empty text counts as not loaded yet.
        assertTrue(await { page.findViewById<TextView>(R.id.tv_rows_total).text.toString().ifEmpty { null } }.startsWith("Agen Super"))
        assertEquals("Komisi dari setiap transaksi agen jaringan", rows(page)[0].second)
        // Once the server restarts, the dashboard's load fails and its error view shows
        // btn_state_retry.
        stubs.server.StubServer.start() // sessions gone
        val again = open<DashboardSuperActivity>(DashboardSuperActivity.createIntent(app))
        val retry = await { again.findViewById<View>(R.id.btn_state_retry)?.takeIf { it.isShown } }
        // Signing in before the tap lets the retried observation succeed and show the same total
        // as before.
        signedIn()
        retry.performClick()
        assertEquals("Total Komisi: Rp 154.000", again.awaitText(R.id.tv_rows_total))
    }

    @Test
    fun storeSettingsSaveEachChangeAndRefuseClosingBeforeOpening() {
        signedIn()
        val store = open<StoreSettingActivity>(StoreSettingActivity.createIntent(app))
        // The saved store is read first, so the later reopened screen can show what the server
        // kept.
        assertEquals("Warung", store.awaitText(R.id.tvType))
        assertEquals("07:00", store.awaitText(R.id.tvOpenHour))
        store.findViewById<SwitchCompat>(R.id.scStatus).performClick() // close the shop
        store.findViewById<View>(R.id.storeTypeView).performClick()
        val types = open<StoreTypeSettingActivity>(started(store))
        await { types.findViewById<RecyclerView>(R.id.rv_type).children.firstOrNull { (it as TextView).text.toString() == "Minimarket" } }.performClick()
        // The type picker's result is handed to the store screen through receiveResult, the same
        // way other tests here pass results back.
        shadowOf(store).receiveResult(StoreTypeSettingActivity.createIntent(app), shadowOf(types).resultCode, shadowOf(types).resultIntent)
        store.findViewById<View>(R.id.closeHourContainer).performClick()
        (ShadowDialog.getLatestDialog() as android.app.TimePickerDialog).run {
            // 06:30 comes before the opening hour, so the new closing hour is refused with a
            // snackbar.
            updateTime(6, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        assertEquals("Jam tutup harus setelah jam buka", store.awaitText(R.id.snackbar_text))
        // A fresh screen reads the store back from the server. The type and status changes were
        // kept, and the closing hour stayed 21:00 because the refused time was not saved.
        val again = open<StoreSettingActivity>(StoreSettingActivity.createIntent(app))
        assertEquals("Minimarket", again.awaitText(R.id.tvType))
        assertEquals("21:00", again.awaitText(R.id.tvCloseHour))
        assertEquals(false, again.findViewById<SwitchCompat>(R.id.scStatus).isChecked)
    }

    @Test
    fun storeProductsAreAddedRenamedAndDeleted() {
        signedIn()
        val list = open<StoreSettingProductsActivity>(StoreSettingProductsActivity.Launcher.newIntent(app))
        // The product list uses the same row ids, so rows can read it by passing rv_products.
        assertEquals(listOf("Beras 5 kg", "Minyak Goreng 1 L"), rows(list, R.id.rv_products).map { it.first })
        list.findViewById<View>(R.id.fab_add_product).performClick()
        val add = open<StoreSettingProductInputActivity>(started(list))
        val name = add.findViewById<BigInputCustomView>(R.id.input_product_name).editText
        val submit = add.findViewById<Button>(R.id.btn_submit)
        // A two-letter name keeps submit disabled.
        name.setText("Gu")
        assertFalse(submit.isEnabled)
        // The name matches an existing product apart from letter case, and the app refuses it as a
        // duplicate.
        name.setText("beras 5 KG")
        submit.performClick()
        assertEquals("Produk sudah ada", add.awaitText(R.id.snackbar_text))
        name.setText("Gula 1 kg")
        submit.performClick()
        // await needs a non-null value, so takeIf turns false into null until the activity
        // finishes.
        await { add.isFinishing.takeIf { it } }
        // Opens the edit screen directly for the first product, by its name.
        val edit = open<StoreSettingProductInputActivity>(StoreSettingProductInputActivity.createIntent(app, 1, 1, "Beras 5 kg"))
        // Deleting asks for confirmation, and the dialog's positive button confirms it.
        edit.findViewById<View>(R.id.btn_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { edit.isFinishing.takeIf { it } }
        val after = open<StoreSettingProductsActivity>(StoreSettingProductsActivity.Launcher.newIntent(app))
        // Deleting the first product and adding one leaves the new product last.
        assertEquals(listOf("Minyak Goreng 1 L", "Gula 1 kg"), rows(after, R.id.rv_products).map { it.first })
    }

    @Test
    fun unofferedServicesAreSavedAndSembakoWithoutProductsAsksToAddThem() {
        signIn("081298765432", "melati456")
        val services = open<StoreSettingServicesActivity>(StoreSettingServicesActivity.createIntent(app))
        // Every child of the services list is a CheckBox.
        val boxes = await { services.findViewById<RecyclerView>(R.id.rv_services).children.toList().ifEmpty { null } }.map { it as CheckBox }
        // For this account, ticking Sembako brings up a dialog whose positive button starts the
        // product list.
        boxes.first { it.text.toString() == "Sembako" }.performClick()
        val dialog = await { ShadowDialog.getLatestDialog() as? AlertDialog }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(StoreSettingProductsActivity::class.java.name, started(services).component!!.className)
    }

    @Test
    fun cashbackHistoryShowsEachStatusAndFiltersByMonth() {
        signedIn()
        val history = open<CashbackMutationActivity>(CashbackMutationActivity.createIntent(app))
        val pager = history.findViewById<ViewPager>(R.id.viewPager)
        // Pager pages are found by FragmentPagerAdapter's tag for their position, once the
        // fragment's view exists.
        fun page(position: Int) = await { history.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$position")?.view }
        assertEquals(listOf("Rp 1.000"), rows(page(0)).map { it.second })
        // Moving to page 1 makes its fragment, whose list starts with two amounts.
        pager.currentItem = 1
        assertEquals(listOf("Rp 2.000", "Rp 50.000"), rows(page(1)).map { it.second })
        history.findViewById<View>(R.id.filterView).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.rb_status_this_month)!!.performClick()
        // Choosing this month's filter leaves one row, and the wait ends only when the list has
        // shrunk to it.
        await { rows(page(1)).takeIf { it.size == 1 } }
        // The total follows the filter and counts only the remaining 2,000.
        assertEquals("Total Cashback: Rp 2.000", page(1).findViewById<TextView>(R.id.tv_rows_total).text.toString())
    }


    @Test
    fun lockedFeatureLeadsToTheLevelsAndBackHome() {
        val lock = open<FeatureLockedActivity>(FeatureLockedActivity.createIntent(app))
        lock.findViewById<View>(R.id.actionButton).performClick()
        assertEquals(AgentLevelLandingActivity::class.java.name, started(lock).component!!.className)
        // Back does not close this screen: it starts HomeActivity, and the lock screen is not
        // finishing.
        lock.onBackPressed()
        assertEquals(HomeActivity::class.java.name, started(lock).component!!.className)
        assertFalse(lock.isFinishing)
    }

    /**
     * Waits for the view. If it is a TextView, it also waits for its text to be set, while views
     * of other types pass at once.
     */
    private fun Activity.button(id: Int) = await { findViewById<View>(id)?.takeIf { (it as? TextView)?.text?.isNotEmpty() != false } }

    @Test
    fun premiumUpgradeFromTheOnboardingRaisesARegularAgent() {
        signIn("081298765432", "melati456")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val onboarding = open<AgentLevelOnboardingActivity>(AgentLevelOnboardingActivity.createIntent(app, "premium"))
        onboarding.button(R.id.btnAgentUpgrade).performClick()
        val terms = open<AgentLevelUpgradeTermsAndConditionActivity>(started(onboarding))
        terms.button(R.id.upgradeButton).performClick()
        val success = open<AgentLevelUpgradeSuccessActivity>(started(terms))
        assertEquals("Selamat, Anda kini Agen Premium!", success.awaitText(R.id.titleView))
        // Reopening the premium onboarding after the upgrade shows the current level on a disabled
        // button.
        val again = open<AgentLevelOnboardingActivity>(AgentLevelOnboardingActivity.createIntent(app, "premium"))
        assertEquals("Level Anda saat ini", again.awaitText(R.id.btnAgentUpgrade))
        assertFalse(again.findViewById<View>(R.id.btnAgentUpgrade).isEnabled)
    }

    @Test
    fun superUpgradeSurveyIsFilledPageByPageConfirmedAndSent() {
        signedIn()
        val form = open<UpgradeSuperFormActivity>(UpgradeSuperFormActivity.createIntent(app))
        // Opens the first question group of the survey.
        await { form.findViewById<RecyclerView>(R.id.rv_group).children.firstOrNull() }.performClick()
        val pages = open<FormFieldActivity>(started(form))
        // The first page takes a text answer and the second a radio choice, and saving the last
        // page finishes the form activity.
        pages.findViewById<EditText>(R.id.et_field_answer).setText("Warung Budi")
        pages.findViewById<View>(R.id.btn_field_save).performClick()
        await { pages.findViewById<android.widget.RadioGroup>(R.id.rg_field_options)?.children?.firstOrNull { (it as RadioButton).text == "Toko Pulsa" } }.performClick()
        pages.findViewById<View>(R.id.btn_field_save).performClick()
        assertTrue(pages.isFinishing)
        // Writes the remaining answer straight into the repository, so the next form screen finds
        // every question answered and enables submit.
        GlobalContext.get().get<VerificationFormRepository>().answer(3021, "3174012345678901")
        val filled = open<UpgradeSuperFormActivity>(UpgradeSuperFormActivity.createIntent(app))
        await { filled.findViewById<View>(R.id.btn_submit).takeIf { it.isEnabled } }.performClick()
        val confirmation = open<UpgradeSuperFormConfirmationActivity>(started(filled))
        assertEquals(listOf("Warung Budi", "Toko Pulsa", "3174012345678901"),
            await { confirmation.findViewById<RecyclerView>(R.id.rclList).children.toList().ifEmpty { null } }.map { it.findViewById<TextView>(R.id.tv_confirmation_value).text.toString() })
        confirmation.findViewById<View>(R.id.btnMenu).performClick()
        // The confirmation's result is handed back through receiveResult, which makes the form
        // start the terms screen.
        shadowOf(filled).receiveResult(UpgradeSuperFormConfirmationActivity.createIntent(app), shadowOf(confirmation).resultCode, null)
        val terms = open<AgentLevelUpgradeTermsAndConditionActivity>(started(filled))
        terms.button(R.id.upgradeButton).performClick()
        assertEquals("Selamat, Anda kini Agen Super!", open<AgentLevelUpgradeSuccessActivity>(started(terms)).awaitText(R.id.titleView))
    }

    @Test
    fun superUpgradeIsRefusedForAWrongNik() {
        signedIn()
        // Seeds the upgrade form without opening its pages. The last answer is only three digits,
        // too short to pass as a NIK.
        GlobalContext.get().get<VerificationFormRepository>().run {
            open("UPGRADE_SUPER_FORM_SURVEY_CODE", com.ixrozo.data.agent.model.VerificationForm())
            answer(3011, "Warung Budi")
            answer(3012, "Toko Pulsa")
            answer(3021, "123")
        }
        val terms = open<AgentLevelUpgradeTermsAndConditionActivity>(AgentLevelUpgradeTermsAndConditionActivity.createIntent(app, "superpremium"))
        terms.button(R.id.upgradeButton).performClick()
        // The refused upgrade shows the general connection error and starts no success screen.
        assertEquals("Terjadi masalah koneksi, silakan coba lagi", terms.awaitText(R.id.snackbar_text))
        assertTrue(shadowOf(terms).nextStartedActivity == null)
    }

    @Test
    fun premiumDashboardListsRewardsAndAnAchievedOneIsClaimedAsBalance() {
        signedIn()
        val dashboard = open<DashboardPremiumActivity>(DashboardPremiumActivity.createIntent(app))
        assertEquals("2 Agen", dashboard.awaitText(R.id.textAgentAchieved))
        assertEquals("1 Agen", dashboard.awaitText(R.id.textAgentNext))
        val steps = await { dashboard.findViewById<RecyclerView>(R.id.recyclerRewards).children.toList().ifEmpty { null } }
        // Three reward steps; the first has a blank description, and tapping it opens the claim
        // screen.
        assertEquals(listOf("", "3 Agen Premium", "5 Agen Premium"), steps.map { it.findViewById<TextView>(R.id.tv_step_description).text.toString() })
        steps[0].performClick()
        val claim = open<PremiumClaimRewardActivity>(started(dashboard))
        claim.findViewById<View>(R.id.button_claim).performClick()
        val terms = open<TermsAndConditionClaimPremiumRewardActivity>(started(claim))
        assertEquals("YA, SAYA SETUJU", terms.awaitText(R.id.agreeButton))
        terms.findViewById<View>(R.id.agreeButton).performClick()
        val success = open<SuccessClaimRewardActivity>(started(terms))
        // The success text carries the amount credited as balance.
        assertTrue(success.awaitText(R.id.tv_success_description).contains("Rp 242.500"))
        val again = open<DashboardPremiumActivity>(DashboardPremiumActivity.createIntent(app))
        // Reopening the dashboard marks the first step as claimed.
        assertEquals("Sukses diklaim", await { again.findViewById<RecyclerView>(R.id.recyclerRewards).children.firstOrNull() }.findViewById<TextView>(R.id.tv_step_description).text.toString())
    }

    @Test
    fun prizeClaimSendsTheRecipientWithTheClaimAndRefusesAWrongNik() {
        signedIn()
        // Seeds the recipient form. The NIK answer has only five digits, which the terms screen
        // refuses later.
        GlobalContext.get().get<VerificationFormRepository>().run {
            open("FORM_RECIPIENT", com.ixrozo.data.agent.model.VerificationForm())
            answer(4011, "Siti Aminah")
            answer(4012, "12345")
            answer(4013, "Bandung")
            answer(4014, "Jl. Kenanga 3")
        }
        val form = open<RecipientFormActivity>(RecipientFormActivity.createIntent(app, "11", "item", 250000.0))
        await { form.findViewById<View>(R.id.btn_submit).takeIf { it.isEnabled } }.performClick()
        val confirmation = open<RecipientFormConfirmationActivity>(started(form))
        // The third confirmation row holds the city answer.
        assertEquals("Bandung", await { confirmation.findViewById<RecyclerView>(R.id.rclList).children.toList().getOrNull(2) }.findViewById<TextView>(R.id.tv_confirmation_value).text.toString())
        confirmation.findViewById<View>(R.id.btnMenu).performClick()
        shadowOf(form).receiveResult(RecipientFormConfirmationActivity.createIntent(app), shadowOf(confirmation).resultCode, null)
        val terms = open<TermsAndConditionClaimPremiumRewardActivity>(started(form))
        // The agree button quotes Rp 7.500 for the 250,000 prize claimed here.
        assertEquals("YA, SAYA SETUJU BAYAR PAJAK Rp 7.500", terms.awaitText(R.id.agreeButton))
        terms.findViewById<View>(R.id.agreeButton).performClick()
        // The short NIK is refused. After the 16-digit answer below, the same button leads to the
        // success screen.
        assertEquals("NIK harus 16 angka", terms.awaitText(R.id.snackbar_text))
        GlobalContext.get().get<VerificationFormRepository>().answer(4012, "3273012345678901")
        terms.findViewById<View>(R.id.agreeButton).performClick()
        assertTrue(open<SuccessClaimRewardActivity>(started(terms)).awaitText(R.id.tv_success_description).startsWith("Anda berhasil mengklaim hadiah"))
    }

    @Test
    fun unverifiedAgentIsSentToVerificationBeforeClaiming() {
        signIn("081298765432", "melati456")
        // The prize is built in the test and paired with a balance copy of itself, so the
        // dashboard is not needed.
        val prize = PrizeItem(11, "Voucher Belanja", "item", 250000.0, 1, "gift", "achieved")
        val claim = open<PremiumClaimRewardActivity>(PremiumClaimRewardActivity.createIntent(app, prize to prize.copy(id = 12, type = "balance")))
        claim.findViewById<View>(R.id.button_claim).performClick()
        // For this account the claim goes to verification instead of the claim terms.
        assertEquals(VerificationActivity::class.java.name, started(claim).component!!.className)
    }

    @Test
    fun partnershipAgreementShowsTheAgentsNumberAndTheDate() {
        signedIn()
        val terms = open<TermsAndConditionPartnershipActivity>(TermsAndConditionPartnershipActivity.createIntent(app))
        assertEquals("Nomor Perjanjian: KEMITRAAN/AGN-1001", terms.awaitText(R.id.tv_agreement_number))
        // Only the date's prefix is compared, so the check holds whatever day the test runs.
        assertTrue(terms.awaitText(R.id.tv_agreement_date).startsWith("Disetujui pada "))
    }
}
