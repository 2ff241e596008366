/*
 * Contract with one no-argument, no-result callback, vnFinish, for implementers to supply.
 */
package com.cynetor.vnwebsdk.protocol

interface VNNavigationControllerInterface {
    fun vnFinish()
}
