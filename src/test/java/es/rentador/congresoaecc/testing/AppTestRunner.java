/*
 * Runs every AppTest subclass like RobolectricTestRunner, except that each test method's class
 * loader leaves the org.apache.http packages to the parent class path.
 */
package es.rentador.congresoaecc.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all carries some legacy org.apache.http classes that Robolectric's sandbox would prefer to
 * httpclient 4.5's; all of org.apache.http is loaded from the test class path instead.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The configuration starts from the one the superclass builds for this method, so all its
        // other settings stay. The prefix ends in a dot so that only org.apache.http and its
        // subpackages match.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
