/*
 * Supplies a new NearbyAgentAdapter when passed to lazy as its initializer.
 */
package com.ixrozo.android.directory.activity

internal object NearbyAgentAdapterFactory : () -> NearbyAgentAdapter {

	override fun invoke() = NearbyAgentAdapter()
}
