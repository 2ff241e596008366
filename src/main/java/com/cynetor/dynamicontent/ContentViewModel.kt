package com.cynetor.dynamicontent

import androidx.lifecycle.ViewModel
import com.google.firebase.firestore.DocumentSnapshot
import com.cynetor.dynamicontent.firestore.FirestoreHelper
import com.cynetor.dynamicontent.interfaces.DCActionHandler
import com.cynetor.dynamicontent.managers.BottomNavManager
import com.cynetor.dynamicontent.managers.DeeplinkManager
import com.cynetor.dynamicontent.managers.ScreenManager
import com.cynetor.dynamicontent.managers.WebManager
import com.cynetor.dynamicontent.utils.Connectivity

class ContentViewModel(
    val connectivity: Connectivity,
    val contentConfiguration: ContentConfiguration,
    val actionHandler: DCActionHandler
) : ViewModel() {

    // Sub pages share these with the view model of the activity.
    var screenManager = ScreenManager()
    var deeplinkManager = DeeplinkManager()
    var webManager = WebManager()
    var bottomNavManager = BottomNavManager()
    var currentMenuId: Int? = null

    /** Keeps the selected page variant for every later fetch. */
    val firestoreHelper = FirestoreHelper()

    /** The document the screen shows. */
    var screenDocument: DocumentSnapshot? = null

    /** The result reaches [screenManager]'s listeners. */
    suspend fun fetchScreen(tabIndex: Int) {
        firestoreHelper.fetchScreen(
            tabIndex,
            screenManager,
            contentConfiguration.flamelinkVersion,
            contentConfiguration.environment
        )
    }

    suspend fun fetchScreenByName(name: String) {
        screenDocument = firestoreHelper.getDocumentResult(
            name,
            contentConfiguration.environment,
            contentConfiguration.flamelinkVersion
        ) ?: throw NoSuchElementException("No document for screen \"$name\"")
    }

    /** The pushed id is selected again when back leaves the screen it was pushed for. */
    fun addCurrentMenuIdToBackstack() {
        currentMenuId?.let { bottomNavManager.menuIdBackstack.addLast(it) }
    }
}
