package kingdom.strategy.war.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Started by MainActivity on Android 7.1 and older: a sticky service, which the system restarts
// when it is killed, so the app's process is kept running.
public class AutoStartService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
