package android.support.v13.app;

/** Stand-in for support-v13's ActivityCompat (not served): the v4 class holds the static requestPermissions the code calls. */
public class ActivityCompat extends android.support.v4.app.ActivityCompat {
}
