/*
 * Builds MainActivity with Play services installed and every AsyncTask dropped. It then checks
 * that the activity replaced the JVM's default uncaught exception handler with a CrashHandler.
 * That handler logs the throwable at error level under its tag and then passes it on to the
 * handler that was the default before.
 */
package dk.me.findstog.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.util.Log;

import dk.me.findstog.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * Captured before the test changes it and restored afterwards, because the default handler is
     * shared by the whole JVM.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    @Test
    public void mainActivityInstallsCrashHandlerThatLogsAndHandsOn() {
        List<Throwable> handedOn = new ArrayList<>();
        // Acts as the earlier default handler, so handedOn shows what CrashHandler passes on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        // An executor that throws every task away keeps the activity from starting any work while
        // it is set up.
        ShadowPausedAsyncTask.overrideExecutor(r -> { });  // no loading

        Robolectric.buildActivity(MainActivity.class).setup();

        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof CrashHandler);
        RuntimeException crash = new RuntimeException("boom");
        // Calling the handler directly keeps the test thread running.
        installed.uncaughtException(Thread.currentThread(), crash);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CrashHandler");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertSame(crash, logs.get(0).throwable);
        // CrashHandler must pass on the same throwable, exactly once.
        assertEquals(List.of(crash), handedOn);
    }
}
