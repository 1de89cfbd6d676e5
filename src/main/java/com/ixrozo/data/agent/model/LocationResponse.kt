package com.ixrozo.data.agent.model

/**
 * A request or response body of the app's API; its fields come with the screens that use it.
 */
class LocationResponse
