/*
 * Adds each test's api and user preferences to a process-wide list, so the weak references held by
 * the SDK's services never lose their target.
 */
package io.ralbetia.padamvx

import io.ralbetia.core.Ralbetia

/**
 * The App as Robolectric makes it (it takes "Test" + the manifest's application class): every test
 * makes a new App in the same process, while Ralbetia's services, made once, hold the first api and
 * storage weakly; each is kept here so those services keep working in the tests after it.
 */
class TestApp : App() {
    companion object {
        private val kept = ArrayList<Any>()
    }

    override fun onCreate() {
        super.onCreate()
        kept += Ralbetia.api
        kept += getSharedPreferences("io.ralbetia.padamvx.UserPreferences", MODE_PRIVATE)
    }
}
