// Stand-in for AndroidX's NotificationCompat: its builder hands on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class g {
    public static class d_2 {
        private final Notification.Builder builder;

        public d_2(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Small icon. */
        public d_2 n(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Title. */
        public d_2 i(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public d_2 h(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Auto-cancel. */
        public d_2 e(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Content intent. */
        public d_2 g(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }
}
