// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics kit): a kit that reports nothing.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
