/*
 * Both public functions differ only in how they get the base64 key text, which they pass to sign
 * as a lambda. sign decodes the key, builds the header and claims, base64url-encodes each, signs
 * "header.claims" with SHA256withRSA and appends the signature as a third segment. Any exception
 * is logged and gives null.
 */
package com.cynetor.vnwebsdk.util

import android.content.Context
import android.util.Base64
import android.util.Log
import com.cynetor.vnwebsdk.CyneTorWeb
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec

private const val TAG = "PrivateKeyUtil"
/**
 * URL-safe alphabet, no '=' padding and no line breaks, as each JWT segment needs.
 */
private const val BASE64_URL = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP

/**
 * Signs the web pages' bearer token (an RS256 JWT naming [CyneTorWeb.currentUser]) with an RSA
 * PKCS#8 private key in PEM form.
 */
object PrivateKeyUtil {

    fun getSignedJWTFromAssets(assetName: String, context: Context): String? =
        sign { Utils.loadPEM(assetName, context) }

    fun getSignedJWTFromString(keyString: String, context: Context): String? =
        sign { Utils.extractPEM(keyString, context) }

    private fun sign(readPEM: () -> String): String? = try {
        // readPEM is called inside the try, so a failure to read the key also ends in null.
        val keySpec = PKCS8EncodedKeySpec(Base64.decode(readPEM(), Base64.DEFAULT))
        val privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec)
        // With no current user every user claim is written as JSON null, yet a token is still
        // signed.
        val user = CyneTorWeb.currentUser
        val header = buildJsonObject {
            put("alg", "RS256")
            put("typ", "JWT")
        }
        val claims = buildJsonObject {
            put("sub", user?.id)
            put("email", user?.email)
            put("firstName", user?.firstName)
            put("lastName", user?.lastName)
            put("provider", user?.provider)
            // Whole seconds since the epoch: 1700000000123 ms becomes 1700000000.
            put("iat", System.currentTimeMillis() / 1000)
        }
        // toString gives compact JSON, and these exact bytes are what the signature covers.
        val unsigned = encode(header.toString().toByteArray()) + "." + encode(claims.toString().toByteArray())
        val signature = Signature.getInstance("SHA256withRSA").run {
            initSign(privateKey)
            update(unsigned.toByteArray())
            sign()
        }
        "$unsigned.${encode(signature)}"
    } catch (e: Exception) {
        Log.e(TAG, "Could not sign the JWT", e)
        null
    }

    private fun encode(bytes: ByteArray) = Base64.encodeToString(bytes, BASE64_URL)
}
