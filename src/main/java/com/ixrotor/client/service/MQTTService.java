/*
 * Bound service with a local binder: every onBind returns the same binder, and getService on it
 * returns this service instance, which only clients in the same process can use.
 */
package com.ixrotor.client.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound by the home screen, which hands it to AppApplication.mqttService.
 */
public class MQTTService extends Service {

    public final LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public MQTTService getService() {
            return MQTTService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
