package com.cynetor.dynamicontent

/**
 * Which CMS documents the screens read: [environment] is matched against `_fl_meta_.env`, and
 * [flamelinkVersion] follows each screen name in the documents' names.
 */
data class ContentConfiguration(val environment: String, val flamelinkVersion: String)
