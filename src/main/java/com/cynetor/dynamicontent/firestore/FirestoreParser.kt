package com.cynetor.dynamicontent.firestore

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.cynetor.dynamicontent.firestore.model.TabbedWebViewItem
import com.cynetor.dynamicontent.types.HeaderTypes
import com.cynetor.dynamicontent.ui.content.ContentHeader
import com.cynetor.dynamicontent.ui.content.ContentHeaderCard
import com.cynetor.dynamicontent.ui.content.ContentItem
import com.cynetor.dynamicontent.ui.content.ContentItemSection
import java.util.Locale

/**
 * Provides different methods to parse Firestore data into POJOs and/or get appropriate data
 *
 */
internal class FirestoreParser {
    /**
     * Gets an appropriate document list for the given screen
     *
     * @param screenType - The VNScreen.
     * @param selectedPageVariantDataName - The selected page variant.
     * @param querySnapshot - The array of Firestore Documents
     *
     * @return the DocumentSnapshot object that corresponds to the given screenType & selectedPageVariantDataName
     */
    fun getDocumentScreen(
        screenType: String,
        selectedPageVariantDataName: String,
        querySnapshot: QuerySnapshot
    ): DocumentSnapshot? {
        return querySnapshot.documents.firstOrNull {
            // Matching ignores case and uses the first hit, so "home" with variant "V2" matches a
            // document named "HomeV2".
            it.getScreenName().lowerCaseEquals("$screenType$selectedPageVariantDataName")
        }
    }

    /**
     * Parses an array of [DocumentSnapshot] for valid screen names.
     * It can be any screen header or item list.
     *
     * @return the filtered array list without any [DocumentSnapshot] object which is missing a screen's name/title.
     */
    fun parseScreenNames(querySnapshot: QuerySnapshot): List<DocumentSnapshot> {
        // Documents with no data or with a null or empty "name" are dropped.
        return querySnapshot.documents.filter { !it.getScreenName().isNullOrEmpty() }
    }

    private fun DocumentSnapshot.getScreenName(): String? {
        val data: Map<String, Any?> = this.data ?: return null
        // Throws ClassCastException if "name" is present but not a String.
        return data["name"] as String?
    }


    /**
     * Parses a [DocumentSnapshot] for header contents such as a custom Title and Content cards for a
     * subheader.
     *
     * @param snapshot  - The [DocumentSnapshot] we're trying to parse for header data.
     * @return The [ContentHeader] object from the parsed [DocumentSnapshot].
     */
    fun parseContentHeader(
        snapshot: DocumentSnapshot,
        version: String
    ): ContentHeader {
        val featured: ArrayList<*>? = snapshot["featured"] as ArrayList<*>?
        val name: String = snapshot["name"] as String
        val standaloneRoute: String? = snapshot["standaloneRoute"] as String?
        val featuredCardList = arrayListOf<ContentHeaderCard>()
        val headerContent = ContentHeader()
        // Throws if "featuredViewType" is missing or not a String, so every header document must
        // set it.
        val headerType: String = (snapshot["featuredViewType"] as String)

        headerContent.headerType = HeaderTypes.fromString(headerType)

        if (featured != null) {
            for (result in featured) {
                val contentHeaderDocumentField: HashMap<String, Any> =
                    result as HashMap<String, Any>
                val featuredCard = ContentHeaderCard()

                // Unknown keys are ignored, but a known key holding a non-String value throws.
                for (key in contentHeaderDocumentField.keys) {
                    when (key) {
                        "url" -> featuredCard.url = contentHeaderDocumentField[key] as String
                        "title" -> featuredCard.title = contentHeaderDocumentField[key] as String
                        "subtext" -> featuredCard.subtext =
                            contentHeaderDocumentField[key] as String
                        "imageUrl" -> featuredCard.imageUrl =
                            contentHeaderDocumentField[key] as String
                        "uniqueKey" -> featuredCard.uniqueKey = contentHeaderDocumentField[key] as String
                        "tabbedWebView" -> {
                            // The as? cast leaves tabbedWebView null when the field is not a List;
                            // element types are not checked.
                            val tabbedWebViewItems = contentHeaderDocumentField[key] as? List<HashMap<String, String>>?
                            featuredCard.tabbedWebView = tabbedWebViewItems?.getTabbedWebViewItems()
                        }
                    }
                }
                featuredCardList.add(featuredCard)
            }
            // Without "featured", headerCards keeps the ContentHeader default.
            headerContent.headerCards = featuredCardList
        }

        // Sanitize the title if necessary
        headerContent.title = name.replace(version, "")
        headerContent.standaloneRoute = standaloneRoute

        return headerContent
    }

    /**
     * Missing keys in an entry become null fields rather than skipping the entry.
     */
    private fun List<HashMap<String, String>>.getTabbedWebViewItems(): List<TabbedWebViewItem> {
        val tabbedWebViewItemList: MutableList<TabbedWebViewItem> = ArrayList()
        for (tabbedWebViewItemMap in this) {
            val tabbedWebViewItem = TabbedWebViewItem(
                tabbedWebViewItemMap["title"],
                tabbedWebViewItemMap["uniqueKey"],
                tabbedWebViewItemMap["webUrl"]
            )
            tabbedWebViewItemList.add(tabbedWebViewItem)
        }
        return tabbedWebViewItemList
    }

    /**
     * Parses a [DocumentSnapshot] for a list of [ContentItemSection].
     *
     * @param snapshot  - The [DocumentSnapshot] we're trying to parse.
     * @return The [ContentItemSection] objects from the parsed [DocumentSnapshot], or null if it has no sections.
     */
    fun parseContentItemList(snapshot: DocumentSnapshot): ArrayList<ContentItemSection>? {
        val sections: ArrayList<*>? = snapshot["sections"] as ArrayList<*>?
        val contentItemSections = arrayListOf<ContentItemSection>()

        // Both a missing and an empty "sections" give null, never an empty list.
        if (sections.isNullOrEmpty()) {
            return null
        }

        for (i in sections) {
            val map = i as HashMap<String, Any>
            val section =
                ContentItemSection()
            section.sectionTitle = map["name"] as String?

            val items = map["items"]
            // An empty string marks a section with no items; it is still added, with itemList left
            // null.
            if (items == "") {
                contentItemSections.add(section)
                continue
            }

            // A null or non-list "items" value throws here.
            for (sectionItemMap in items as ArrayList<HashMap<String, Any>>) {
                val item = ContentItem()

                for (key in sectionItemMap.keys) {
                    when (key) {
                        "url" -> item.url = sectionItemMap[key] as String?
                        "title" -> item.title = sectionItemMap[key] as String?
                        "subtext" -> item.subtext = sectionItemMap[key] as String?
                        "imageUrl" -> item.imageUrl = sectionItemMap[key] as String?
                        "uniqueKey" -> item.uniqueKey = sectionItemMap[key] as String?
                        "isEnabled" -> sectionItemMap[key]?.let { item.isEnabled = it as Boolean }
                        "tabbedWebView" -> {
                            val tabbedWebViewItems = sectionItemMap[key] as? List<HashMap<String, String>>?
                            item.tabbedWebView = tabbedWebViewItems?.getTabbedWebViewItems()
                        }
                    }
                }

                // If this item is enabled, add it to the full content's section item list.
                if (item.isEnabled) {
                    // The list is created lazily, so a section whose items are all disabled keeps
                    // a null itemList.
                    if (section.itemList == null) {
                        section.itemList = arrayListOf()
                    }
                    section.itemList?.add(item)
                }
            }

            contentItemSections.add(section)
        }

        return contentItemSections
    }

    /**
     * A null receiver never matches. Locale.ROOT keeps matching independent of the device locale.
     */
    private fun String?.lowerCaseEquals(
        other: String,
        locale: Locale = Locale.ROOT
    ): Boolean = this?.lowercase(
        locale
    )?.contentEquals(other.lowercase(locale)) ?: false
}
