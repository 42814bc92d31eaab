/*
 * Wraps Robolectric's class loader setup for each test method: the default instrumentation config
 * is copied through its Builder, and the copy's shouldAcquire also claims javax.microedition
 * classes, so they load inside the sandbox with the app.
 */
package com.cylazo.lsyx.game;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the MIDlet runtime's javax.microedition classes loaded beside the app: by
 * default Robolectric leaves every javax.* class to the JVM's loader, which would link them to an
 * Android the sandbox doesn't serve.
 */
public class GameTestRunner extends RobolectricTestRunner {
    public GameTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The Builder starts from the default config, so every Robolectric setting carries over
        // unchanged.
        return new MidletConfiguration(new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)));
    }

    private static final class MidletConfiguration extends InstrumentationConfiguration {
        MidletConfiguration(Builder b) {
            super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages, b.instrumentedClasses,
                    b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                    b.packagesToNotInstrument, b.classesToNotInstrumentRegex);
        }

        @Override
        public boolean shouldAcquire(String name) {
            // A plain name-prefix check: any class under javax.microedition. is acquired, and
            // every other decision stays with the default.
            return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
        }
    }
}
