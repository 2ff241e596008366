package com.cynetor.dynamicontent.firestore

// Configurable Firestore values
private const val COLLECTION_FL_CONTENT = "fl_content"
/**
 * The trailing dot lets a field name be appended to form a nested field path.
 */
private const val FL_META_BASE = "_fl_meta_."
private const val WHERE_ENVIRONMENT = "env"
private const val PAGE_VARIANTS = "pageVariants"
private const val KEY_TITLE = "title"
private const val KEY_ITEMS = "items"
private const val KEY_PAGE = "page"
private const val ROUTE_UBER = "uber://"
private const val ROUTE_SUBPAGE = "vn:subpage/"
private const val ROUTE_TABBED_WEB_VIEW = "vn:tabbed"
private const val TAG = "FirestoreHelper"
