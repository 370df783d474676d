package base;

import android.app.Application;

/** The app's Application base; MyApplication adds the crash reporting and global state. */
public class BaseApplication extends Application {
}
