package com.cynetor.dynamicontent.models

/**
 * One entry of the pageVariants document: [dataName] is the suffix of the screen documents' names.
 */
data class PageVariant(var name: String? = null, var dataName: String? = null)
