/*
 * Makes each test run with content-provider installation switched on in Robolectric's test
 * environment, then switches it off again afterwards, using reflection to reach the setter.
 */
package vip.qqf.component.splash.lifecycle;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric runner that also does this part of the phone's work: it creates the manifest's
 * content providers before the application, as Android does (QfqProcessLifecycleOwnerInitializer).
 */
public class InstallProvidersRunner extends RobolectricTestRunner {
    /**
     * The environment is kept from beforeTest to afterTest and typed as Object because it is
     * reached only through reflection.
     */
    private Object environment;

    public InstallProvidersRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        // This must happen before super.beforeTest, which sets up the application, so the
        // providers exist first.
        setInstall(true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        super.afterTest(method, bootstrappedMethod);
        // Switched off after teardown so no later test inherits the setting.
        setInstall(false);
    }

    private void setInstall(boolean install) {
        try {
            // Any reflection failure becomes an IllegalStateException and fails the test.
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, install);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
