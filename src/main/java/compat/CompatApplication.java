package compat;

import android.app.Application;

/**
 * The Application base of the game's application class.
 */
public class CompatApplication extends Application {
}
