package lib.core.base.navigation

class RouterNavigator : RechargeViewModel
