/*
 * Wraps the page variants list; defaults give it a no-argument constructor.
 */
package com.cynetor.dynamicontent.firestore.model

import com.cynetor.dynamicontent.models.PageVariant

data class PageVariantsDocument(var variants: ArrayList<PageVariant>? = null)
