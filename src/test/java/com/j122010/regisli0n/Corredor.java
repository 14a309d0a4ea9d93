package com.j122010.regisli0n;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner for this app: the app ships httpclient 4.5 (a device's Android has its own), so its
 * org.apache.http classes come whole from the class path instead of mixed with android-all's few.
 */
public class Corredor extends RobolectricTestRunner {
    public Corredor(Class<?> prueba) throws InitializationError {
        super(prueba);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod metodo) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(metodo))
                .doNotAcquirePackage("org.apache.http.").build();
    }
}
