// Stand-in for Cloud Firestore (not served by any registry here): an in-memory document store
// loaded from a JSON seed file, with the members this app calls. Queries really filter the
// documents; results come back as completed play-services Tasks.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.File

/** The seed file: system property `firestore.seed`, else the one that ships in stubs/. */
const val SEED_PROPERTY = "firestore.seed"

class FirebaseFirestore private constructor(internal val collections: Map<String, Map<String, Map<String, Any?>>>) {
    private var settings: FirebaseFirestoreSettings? = null

    fun collection(path: String) = CollectionReference(this, path)

    fun setFirestoreSettings(settings: FirebaseFirestoreSettings) {
        this.settings = settings
    }

    companion object {
        private var instance: FirebaseFirestore? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseFirestore = instance ?: load(
            File(System.getProperty(SEED_PROPERTY, "stubs/firestore-seed.json"))
        ).also { instance = it }

        /** Seed: `{ "<collection>": { "<document id>": { fields } } }`. */
        private fun load(seed: File): FirebaseFirestore {
            @Suppress("UNCHECKED_CAST")
            val root = toValue(JsonParser.parseString(seed.readText())) as Map<String, Map<String, Map<String, Any?>>>
            return FirebaseFirestore(root)
        }

        /** Maps as java.util.HashMap, arrays as java.util.ArrayList, integers as Long, as Firestore gives them. */
        private fun toValue(element: JsonElement): Any? = when {
            element.isJsonObject -> element.asJsonObject.entrySet().associateTo(HashMap()) { it.key to toValue(it.value) }
            element.isJsonArray -> element.asJsonArray.mapTo(ArrayList()) { toValue(it) }
            element.isJsonNull -> null
            element.asJsonPrimitive.isBoolean -> element.asBoolean
            element.asJsonPrimitive.isNumber -> element.asNumber.toString().let { it.toLongOrNull() ?: it.toDouble() }
            else -> element.asString
        }
    }
}

class FirebaseFirestoreSettings private constructor(val isPersistenceEnabled: Boolean) {
    class Builder {
        private var persistence = true

        fun setPersistenceEnabled(enabled: Boolean) = apply { persistence = enabled }

        fun build() = FirebaseFirestoreSettings(persistence)
    }
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val filters: List<Pair<String, Any?>>
) {
    /** [field] may be a dotted path into nested maps, such as `_fl_meta_.env`. */
    fun whereEqualTo(field: String, value: Any?): Query = Query(firestore, path, filters + (field to value))

    fun get(): Task<QuerySnapshot> {
        val documents = firestore.collections[path].orEmpty()
            .filter { (_, data) -> filters.all { (field, value) -> valueAt(data, field) == value } }
            .map { (id, data) -> DocumentSnapshot(id, data) }
        return Tasks.forResult(QuerySnapshot(documents))
    }

    private fun valueAt(data: Map<String, Any?>, field: String): Any? =
        field.split('.').fold(data as Any?) { value, key -> (value as? Map<*, *>)?.get(key) }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) :
    Query(firestore, path, emptyList()) {
    fun document(id: String) = DocumentReference(this, id)
}

class DocumentReference internal constructor(private val collection: CollectionReference, val id: String) {
    fun get(): Task<DocumentSnapshot> =
        Tasks.forResult(DocumentSnapshot(id, collection.firestore.collections[collection.path]?.get(id)))
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

class DocumentSnapshot internal constructor(val id: String, val data: Map<String, Any?>?) {
    operator fun get(field: String): Any? = data?.get(field)

    /** Null for a document that does not exist, as Firestore answers. */
    fun <T> toObject(valueType: Class<T>): T? = data?.let { Gson().run { fromJson(toJsonTree(it), valueType) } }
}
