package kotlin.streams.jdk8

import dalvik.system.DelegateLastClassLoader

object StreamsKtExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun createDelegateLastClassLoader(s: kotlin.String, classLoader: ClassLoader?): DelegateLastClassLoader {
        return DelegateLastClassLoader(s, classLoader)
    }

    // Intentionally empty.
    @JvmStatic
    fun noOp() {
    }
}
