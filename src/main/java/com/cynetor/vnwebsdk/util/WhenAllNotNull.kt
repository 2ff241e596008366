package com.cynetor.vnwebsdk.util

/** Runs [block] with the values when none of them is null. */
inline fun <T : Any> whenAllNotNull(values: List<T?>, block: (List<T>) -> Unit) {
    if (values.all { it != null }) {
        block(values.filterNotNull())
    }
}
