// Stand-in for com.google.firebase.iid.InstanceIdResult: the instance id and its token.
package com.google.firebase.iid

class InstanceIdResult(val id: String, val token: String)
