package za.co.elrora.android.vida;

import android.app.Activity;

import org.junit.Test;

/**
 * Not a test: the README's start command. Starts the app from its launcher against the stand-in
 * backend and prints the screen it reaches and its texts.
 */
public class AppHost extends AppDriver {

    @Test
    public void run() throws Exception {
        Activity screen = launch();
        screen = next();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println(texts(screen.getWindow().getDecorView()));
    }
}
