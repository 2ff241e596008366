package com.cynetor.dynamicontent.managers

/**
 * The menu ids pushed before leaving a tab's screen, most recent last.
 */
class BottomNavManager {
    val menuIdBackstack = ArrayDeque<Int>()
}
