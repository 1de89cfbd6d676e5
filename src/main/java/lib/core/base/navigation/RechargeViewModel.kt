package lib.core.base.navigation

/**
 * The router: intents to the screens that the app's features open.
 */
interface RechargeViewModel
