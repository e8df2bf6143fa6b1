// Stand-in for com.google.firebase.database.FirebaseDatabase: references into the realtime database that
// the backend stand-in serves over HTTP (see DatabaseReference).
package com.google.firebase.database

class FirebaseDatabase private constructor() {

    fun getReference(path: String): DatabaseReference = DatabaseReference(normalize(path))

    companion object {
        private val INSTANCE by lazy { FirebaseDatabase() }

        @JvmStatic
        fun getInstance(): FirebaseDatabase = INSTANCE

        internal fun normalize(path: String): String = path.split('/').filter { it.isNotEmpty() }.joinToString("/")
    }
}
