// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK): the base of the kits passed to Fabric.with.
package io.fabric.sdk.android

abstract class Kit
