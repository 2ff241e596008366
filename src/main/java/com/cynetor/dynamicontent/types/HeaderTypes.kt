package com.cynetor.dynamicontent.types

/**
 * How a screen shows its featured cards (a document's featuredViewType).
 */
enum class HeaderTypes {
    CAROUSEL,
    LIST,
    NONE;

    companion object {
        fun fromString(type: String): HeaderTypes =
            values().firstOrNull { it.name.equals(type, ignoreCase = true) } ?: NONE
    }
}
