// Stand-in for com.google.firebase.database.DatabaseError: only the message.
package com.google.firebase.database

class DatabaseError(val message: String)
