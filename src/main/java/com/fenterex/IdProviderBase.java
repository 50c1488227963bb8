package com.fenterex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

/**
 * What the device id providers share: each reads its vendor's published interface (a bound service,
 * a content provider or a system class), off the main thread, and answers the listener once.
 */
abstract class IdProviderBase implements IdProvider {
    final Context context;
    /** A vendor's bound service, its interface and the method that answers the id; null for the others. */
    final Intent service;
    private final String descriptor;
    private final int code;

    IdProviderBase(Context context) {
        this(context, null, null, 0);
    }

    IdProviderBase(Context context, Intent service, String descriptor, int code) {
        this.context = context;
        this.service = service;
        this.descriptor = descriptor;
        this.code = code;
    }

    /** Supported where the vendor's service is installed. */
    @Override
    public boolean isSupported() {
        return hasService(service);
    }

    /** Reads the id (by default from the service); runs on a background thread. */
    String read() throws Exception {
        return callService(service, descriptor, code);
    }

    @Override
    public void request(final SdkInitializerListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = read();
                    if (TextUtils.isEmpty(id)) {
                        listener.onError(new SdkException(getClass().getSimpleName() + ": no id"));
                    } else {
                        listener.onSuccess(id);
                    }
                } catch (Exception e) {
                    listener.onError(e);
                }
            }
        }).start();
    }

    /** Whether a service answers the intent. */
    boolean hasService(Intent intent) {
        return context.getPackageManager().resolveService(intent, 0) != null;
    }

    /** Whether a content provider has this authority. */
    boolean hasProvider(String authority) {
        return context.getPackageManager().resolveContentProvider(authority, 0) != null;
    }

    /** Binds the service and calls its method {@code code} (a String answer) with the string arguments. */
    String callService(Intent intent, String descriptor, int code, String... args) throws Exception {
        final SynchronousQueue<IBinder> binders = new SynchronousQueue<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new SdkException("bind failed: " + intent);
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            IBinder binder = binders.poll(5, TimeUnit.SECONDS);
            if (binder == null) {
                throw new SdkException("no answer: " + intent);
            }
            data.writeInterfaceToken(descriptor);
            for (String arg : args) {
                data.writeString(arg);
            }
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
            context.unbindService(connection);
        }
    }

    /** The "value" column of the provider's first row. */
    String queryValue(Uri uri, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("value")) : null;
        } finally {
            cursor.close();
        }
    }
}
