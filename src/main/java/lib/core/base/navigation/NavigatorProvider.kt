/*
 * Each call returns a new navigator, and none is cached or shared.
 */
package lib.core.base.navigation

object NavigatorProvider {

    fun provideMainNavigator() = MainNavigatorImpl()

    fun provideRouterNavigator() = RouterNavigator()
}
