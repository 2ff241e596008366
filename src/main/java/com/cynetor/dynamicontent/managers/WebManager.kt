package com.cynetor.dynamicontent.managers

import androidx.lifecycle.MutableLiveData

/**
 * Carries a tab's standalone route (a web page or app route shown instead of its content) to the
 * activity.
 */
class WebManager {
    val standaloneRoute = MutableLiveData<String?>()
}
