// Stand-in for com.google.firebase.database.DataSnapshot: one node of the JSON tree read from the backend
// stand-in; children come in Firebase key order, getValue converts the node with Gson.
package com.google.firebase.database

import com.google.gson.Gson
import com.google.gson.JsonElement

class DataSnapshot internal constructor(private val value: JsonElement?) {

    /**
     * An object node gives one child per key, sorted as Firebase sorts keys (integer keys first, in
     * numeric order, then the other keys as strings); an array node gives its elements in order;
     * any other node has no children.
     */
    val children: Iterable<DataSnapshot>
        get() = when {
            value == null -> emptyList()
            value.isJsonObject -> value.asJsonObject.entrySet()
                .sortedWith(Comparator { a, b -> compareKeys(a.key, b.key) })
                .map { DataSnapshot(it.value) }
            value.isJsonArray -> value.asJsonArray.map { DataSnapshot(it) }
            else -> emptyList()
        }

    /**
     * Null for a missing or null node; otherwise the node converted to valueType (Gson may throw when the
     * shapes do not match).
     */
    fun <T> getValue(valueType: Class<T>): T? =
        if (value == null || value.isJsonNull) null else GSON.fromJson(value, valueType)

    private companion object {
        val GSON = Gson()

        fun compareKeys(a: String, b: String): Int {
            val intA = a.toIntOrNull()
            val intB = b.toIntOrNull()
            return when {
                intA != null && intB != null -> intA.compareTo(intB)
                intA != null -> -1
                intB != null -> 1
                else -> a.compareTo(b)
            }
        }
    }
}
