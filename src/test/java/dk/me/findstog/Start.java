/*
 * main passes the data folder to the Robolectric test through a system property, because JUnitCore
 * cannot hand arguments to a test. Running the class through JUnitCore lets Robolectric build its
 * sandboxed device. The order inside run matters: the server has to be up before the proxy
 * properties name its port, and the package has to be installed before the activity is built. The
 * process exit code reports whether the run succeeded.
 */
package dk.me.findstog;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.me.findstog.stub.TrainServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The host's part of the start: gives the Robolectric device Play services, starts the stand-in train
 * server on its data folder (the first argument, else stubs/server/data), points the JVM's HTTP proxy
 * at it, launches MainActivity, lets it run, prints what the screen shows and writes a screenshot to
 * target/findstog.png. Run by: mvn -q test-compile exec:java [-Dexec.args=DATA_DIR]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class Start {

    public static void main(String[] args) {
        // Read back in run to find the folder the server serves from.
        System.setProperty("findstog.data", args.length > 0 ? args[0] : "stubs/server/data");
        Result result = JUnitCore.runClasses(Start.class);
        // runClasses prints nothing on its own, so failures would go unseen without printing their
        // traces.
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Exits with 0 only when the run succeeded, so a shell or script can tell whether it
        // worked.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The port is read back from the server and not assumed, so the proxy properties below
        // always point at the port it actually uses.
        TrainServer server = TrainServer.start(0, Paths.get(System.getProperty("findstog.data")));
        System.setProperty("http.proxyHost", "127.0.0.1");
        // http.proxyHost and http.proxyPort are standard JVM properties used by HttpURLConnection.
        // With them set, plain HTTP requests go to the local server whatever host they name.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each pass moves the simulated clock forward by 50 ms and runs the tasks that fall due.
        // The real 30 ms sleep gives background threads time to work. In total that is 5 s of
        // simulated time and at least 3 s of real time.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }

        System.out.println("Toasts: " + ShadowToast.shownToastCount() + ", the last: " + ShadowToast.getTextOfLatestToast());
        // The options menu is null if the activity never created one, so the loop checks for null
        // before calling size.
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                System.out.println("Action item: " + activity.getResources().getResourceEntryName(menu.getItem(i).getItemId()));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The size comes from the laid-out decor view, which the w400dp-h700dp qualifiers fix.
        // Drawing real pixels needs the NATIVE graphics mode. createBitmap throws if the width or
        // height is zero.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // FileOutputStream does not create directories, so target must already exist. The Maven
        // build creates it.
        try (FileOutputStream out = new FileOutputStream("target/findstog.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/findstog.png");
        server.stop();
    }

    /**
     * Walks the view tree depth first. An invisible or gone view is skipped together with
     * everything under it, and only TextViews with some text are printed. Buttons and edit fields
     * are TextViews too, so their text is printed as well.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("Text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
