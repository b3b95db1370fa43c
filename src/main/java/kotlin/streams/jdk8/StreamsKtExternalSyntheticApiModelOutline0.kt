/*
 * Builds a DelegateLastClassLoader for a given dex path and parent loader through a static
 * factory, beside an empty static method.
 */
package kotlin.streams.jdk8

import dalvik.system.DelegateLastClassLoader

object StreamsKtExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun createDelegateLastClassLoader(dexPath: String, classLoader: ClassLoader?): DelegateLastClassLoader {
        // Classes found in dexPath take precedence over same-named classes in classLoader, because
        // this loader asks its parent last.
        return DelegateLastClassLoader(dexPath, classLoader)
    }

    // Intentionally empty.
    @JvmStatic
    fun noOp() {
    }
}
