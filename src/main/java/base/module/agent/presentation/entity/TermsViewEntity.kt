package base.module.agent.presentation.entity

import lib.core.base.data.upgrade.UpgradeSuccessViewEntity

/**
 * The terms of an upgrade: the screen's [title], the terms one by one, the button that accepts
 * them and what the success screen says afterwards.
 */
data class TermsViewEntity(val title: String, val items: List<String>, val buttonText: String, val nextLevel: UpgradeSuccessViewEntity?)
