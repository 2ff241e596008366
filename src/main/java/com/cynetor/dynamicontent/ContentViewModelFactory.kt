/*
 * Builds the ContentViewModel the content screens share and fills in a default for each dependency
 * the host leaves null. A missing connectivity becomes a watcher over the system service with a
 * listener that ignores results. A missing configuration is read from string resources.
 */
package com.cynetor.dynamicontent

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cynetor.dynamicontent.interfaces.DCActionHandler
import com.cynetor.dynamicontent.utils.Connectivity
import com.cynetor.dynamicontent.utils.NullListener

/**
 * A null [connectivity] watches the system's ConnectivityManager; a null [contentConfiguration]
 * comes from the string resources.
 */
class ContentViewModelFactory(
    private val context: Context,
    private val connectivity: Connectivity?,
    private val contentConfiguration: ContentConfiguration?,
    private val actionHandler: DCActionHandler
) : ViewModelProvider.Factory {

    /**
     * The cast to T is unchecked, but the check below ensures T can hold a ContentViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts ContentViewModel or any supertype of it; any other class is
        // refused.
        if (!modelClass.isAssignableFrom(ContentViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        return ContentViewModel(
            connectivity ?: Connectivity(
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
                NullListener()
            ),
            contentConfiguration ?: ContentConfiguration(
                context.getString(R.string.dc_firestore_environment),
                context.getString(R.string.dc_flamelink_version)
            ),
            actionHandler
        ) as T
    }
}
