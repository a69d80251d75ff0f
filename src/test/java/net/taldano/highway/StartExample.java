/*
 * Asserts nothing; it prints the app's first screens. The consent splash comes first, then tapping
 * continue leads to the main screen, its WebView URL and the login dialog's title, message and
 * positive button text. Last comes the activity a second launch forwards to.
 */
package net.taldano.highway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * README's start example: Robolectric hosts the app. It starts the stub backend, launches the
 * launcher activity as Android would and prints each screen that shows, following the activity
 * the app itself starts.
 */
public class StartExample extends AppTestBase {

    @Test
    public void start() {
        System.out.println("stub backend at " + backend.url());
        Activity splash = launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        print("First launch: " + splash.getLocalClassName(), splash);

        System.out.println("(tapping 同意并继续)");
        splash.findViewById(R.id.btn_continue).performClick();
        Activity main = launch(next());
        // Waits for the login dialog so the printed main screen and dialog text reflect it.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        print("Then: " + main.getLocalClassName() + ", Home tab", main);
        System.out.println("Page: " + shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog " + shadowOf(dialog).getTitle() + ": "
                + ((TextView) dialog.findViewById(android.R.id.message)).getText()
                + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");

        Activity again = launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        // Consent was given above, so this launch forwards at once and next() holds its target.
        System.out.println("\nNext launch: " + again.getLocalClassName() + " opens " + next().getComponent().getShortClassName());
    }

    private static void print(String title, Activity activity) {
        // screen renders the window's decor view as text beneath the title line.
        System.out.println("\n== " + title + " ==\n" + screen(activity.getWindow().getDecorView()));
    }
}
