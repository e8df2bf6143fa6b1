// Stand-in for com.google.firebase.database.ValueEventListener.
package com.google.firebase.database

interface ValueEventListener {

    fun onDataChange(dataSnapshot: DataSnapshot)

    fun onCancelled(databaseError: DatabaseError)
}
