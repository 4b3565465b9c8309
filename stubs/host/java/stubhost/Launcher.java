/*
 * Starts the program on this machine: the stub server, then the app under Robolectric as its
 * host (creates the Application, launches LaunchActivity, lets it run), and prints the texts on
 * screen (and in the dialog showing, if any) and saves a screenshot. With a host, an email and
 * a password it also types them in as a person signing in to a self-hosted server would.
 *
 *   java ... stubhost.Launcher [--bind 127.0.0.1] [--shot target/screen.png] [HOST EMAIL PASSWORD]
 */
package stubhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renrivik.beta.R;
import com.renrivik.login.LaunchActivity;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

public class Launcher {

    public static void main(String[] args) throws Exception {
        String bind = "127.0.0.1";
        String shot = "target/screen.png";
        int i = 0;
        for (; i < args.length && args[i].startsWith("--"); i += 2) {
            if (args[i].equals("--bind")) {
                bind = args[i + 1];
            } else if (args[i].equals("--shot")) {
                shot = args[i + 1];
            }
        }
        System.setProperty("launcher.shot", shot);
        if (args.length - i == 3) {
            System.setProperty("launcher.signIn", args[i] + "\n" + args[i + 1] + "\n" + args[i + 2]);
        }
        StubServer server = StubServer.start(bind, 443, Paths.get("stubs/server/seed.json"));
        Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {

        @Test
        public void run() throws Exception {
            Host.prepare();
            Activity screen = Host.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
            screen = follow(screen);
            String signIn = System.getProperty("launcher.signIn");
            if (signIn != null) {
                String[] parts = signIn.split("\n");
                screen.findViewById(R.id.radio_server).performClick();
                screen.findViewById(R.id.right_button).performClick();
                screen = follow(screen);
                ((EditText) screen.findViewById(R.id.server_domain)).setText(parts[0]);
                ((CheckBox) screen.findViewById(R.id.requireCertValidation)).setChecked(false);
                screen.findViewById(R.id.right_button).performClick();
                screen = follow(screen);
                ((EditText) screen.findViewById(R.id.signed_out_username_editText)).setText(parts[1]);
                ((EditText) screen.findViewById(R.id.signed_out_password_editText)).setText(parts[2]);
                screen.findViewById(R.id.right_button).performClick();
                screen = follow(screen);
                screen = follow(screen);
            }
            System.out.println("== " + screen.getClass().getSimpleName());
            for (String text : Host.texts(screen)) {
                System.out.println(text);
            }
            Dialog dialog = Host.dialog();
            if (dialog != null) {
                System.out.println("== dialog");
                for (String text : Host.texts(dialog.getWindow().getDecorView())) {
                    System.out.println(text);
                }
            }
            Host.screenshot(screen, System.getProperty("launcher.shot"));
            System.out.println("== screenshot: " + System.getProperty("launcher.shot"));
        }

        /** Waits up to 30 s for the screen to open another one, and runs that one. */
        private static Activity follow(Activity screen) {
            Activity[] next = new Activity[1];
            Host.runUntil(() -> (next[0] = Host.followNext()) != null, 30000);
            return next[0] != null ? next[0] : screen;
        }
    }
}
