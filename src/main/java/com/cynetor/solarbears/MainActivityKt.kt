package com.cynetor.solarbears

/**
 * Private to this file, so it does not clash with ArenaActivity's own TAG.
 */
private const val TAG = "MainActivity.TAGS"
