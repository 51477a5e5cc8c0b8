// Stand-in for the application base class that the app was built with: an Application that adds
// nothing.
package c.h;

import android.app.Application;

public class b_2 extends Application {
}
