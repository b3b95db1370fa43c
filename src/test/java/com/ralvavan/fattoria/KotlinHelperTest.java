package com.ralvavan.fattoria;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import dalvik.system.DelegateLastClassLoader;
import kotlin.streams.jdk8.StreamsKtExternalSyntheticApiModelOutline0;

@RunWith(KotlinHelperTest.Runner.class)
public class KotlinHelperTest {
    private static final String HELPER = "kotlin.streams.jdk8.StreamsKtExternalSyntheticApiModelOutline0";

    /** Robolectric never loads kotlin.* classes in its sandbox: this runner lets the helper in. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedClass(HELPER);
            return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                    b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                    b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
                @Override
                public boolean shouldAcquire(String name) {
                    return name.equals(HELPER) || super.shouldAcquire(name);
                }
            };
        }
    }

    @Test
    public void createsADelegateLastClassLoader() {
        ClassLoader parent = getClass().getClassLoader();
        DelegateLastClassLoader loader = StreamsKtExternalSyntheticApiModelOutline0.createDelegateLastClassLoader("/data/app/plugin.apk", parent);

        assertSame(parent, loader.getParent());
        StreamsKtExternalSyntheticApiModelOutline0.noOp();
    }
}
