/*
 * Keeps one helper process for the test run and, at each application setup, makes its pid the one
 * ShadowProcess reports; helper() starts it lazily and starts a new one once the old one has
 * exited.
 */
package testsupport;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowProcess;

/**
 * The host's part: gives the test process the identity Android gives the app's main process, a
 * pid whose /proc/<pid>/cmdline is exactly the package name, before the application is created.
 */
public class MainProcess implements TestEnvironmentLifecyclePlugin {

    private static Process helper;

    @Override
    public void onSetupApplicationState() {
        ShadowProcess.setPid((int) helper().pid());
    }

    static synchronized Process helper() {
        if (helper == null || !helper.isAlive()) {
            try {
                // exec -a sets the name cat runs under, and cat then waits on its still-open stdin
                // pipe, so the process lives until it is destroyed.
                helper = new ProcessBuilder("bash", "-c", "exec -a com.dravavia.mythwarspuzzles cat").start();
                Runtime.getRuntime().addShutdownHook(new Thread(helper::destroy));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return helper;
    }
}
