/*
 * Exposes the Google Play install referrer to JavaScript as a React Native native module. Each JS
 * call builds its own InstallReferrerClient, starts an asynchronous connection, and settles the
 * caller's promise from the setup callback, either with a map of referrer fields or with a coded
 * rejection. The connection is ended after any setup result, so no client outlives a call.
 */
package com.elmerio.androidapp;

import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class InstallReferrerModule extends ReactContextBaseJavaModule {
    private static final String TAG = "InstallReferrerModule";
    /**
     * Held to build a fresh referrer client on each call.
     */
    private final ReactApplicationContext reactContext;

    public InstallReferrerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JS reaches this module by this name, so renaming it breaks every JS caller.
        return "InstallReferrer";
    }

    @ReactMethod
    public void getInstallReferrer(final Promise promise) {
        // The promise is settled later, on the listener callback, not before this method returns;
        // this try only covers building and starting the client.
        try {
            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(reactContext).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            try {
                                // Reading details is only valid after setup reports OK, which is
                                // why it sits in this case alone.
                                ReferrerDetails response = referrerClient.getInstallReferrer();
                                
                                WritableMap details = Arguments.createMap();
                                details.putString("referrerUrl", response.getInstallReferrer());
                                // Timestamps arrive as long seconds and go in as doubles because
                                // WritableMap has no long setter; doubles hold them exactly for
                                // realistic epoch values.
                                details.putDouble("referrerClickTimestamp", response.getReferrerClickTimestampSeconds());
                                details.putDouble("installBeginTimestamp", response.getInstallBeginTimestampSeconds());
                                details.putDouble("referrerClickTimestampServer", response.getReferrerClickTimestampServerSeconds());
                                details.putDouble("installBeginTimestampServer", response.getInstallBeginTimestampServerSeconds());
                                details.putString("installVersion", response.getInstallVersion());
                                details.putBoolean("googlePlayInstantParam", response.getGooglePlayInstantParam());
                                
                                Log.d(TAG, "Install referrer data: " + details.toString());
                                promise.resolve(details);
                            } catch (RemoteException e) {
                                Log.e(TAG, "RemoteException getting install referrer", e);
                                // Rejects with its own code so JS can tell an IPC failure apart
                                // from a setup failure.
                                promise.reject("REMOTE_EXCEPTION", "Failed to get install referrer details", e);
                            }
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            Log.w(TAG, "Install referrer feature not supported");
                            promise.reject("FEATURE_NOT_SUPPORTED", "Install referrer feature not supported");
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            Log.w(TAG, "Install referrer service unavailable");
                            promise.reject("SERVICE_UNAVAILABLE", "Install referrer service unavailable");
                            break;
                        default:
                            Log.w(TAG, "Install referrer response code: " + responseCode);
                            // Any other setup code, including future ones, lands here with the
                            // number in the message for diagnosis.
                            promise.reject("UNKNOWN_RESPONSE", "Unknown install referrer response code: " + responseCode);
                            break;
                    }
                    // Reached after every branch, so the client is unbound whether the promise was
                    // resolved or rejected.
                    referrerClient.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // A disconnect only logs; it neither retries nor settles the promise.
                    Log.d(TAG, "Install referrer service disconnected");
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception getting install referrer", e);
            // Covers failures thrown while building or starting the client, before any callback
            // runs.
            promise.reject("EXCEPTION", "Exception getting install referrer", e);
        }
    }
}
