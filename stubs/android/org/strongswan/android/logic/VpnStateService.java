/* Stand-in for strongSwan's VpnStateService (the VPN engine can't be had or run here): no service binding and no tunnel;
   connect goes CONNECTING then CONNECTED, disconnect DISCONNECTING then DISABLED, each told to the listeners on the main looper. */
package org.strongswan.android.logic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VpnStateService {

    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<VpnStateListener> listeners = new ArrayList<>();
    private State state = State.DISABLED;

    public void registerListener(VpnStateListener listener) {
        listeners.add(listener);
    }

    public State getState() {
        return state;
    }

    // profileInfo holds the "gateway" to connect to
    public void connect(Bundle profileInfo, boolean fromScratch) {
        // profileInfo and fromScratch are ignored and no error ever comes, so every connect ends
        // CONNECTED, where strongSwan starts its VPN service with the profile.
        setState(State.CONNECTING);
        setState(State.CONNECTED);
    }

    public void disconnect() {
        setState(State.DISCONNECTING);
        setState(State.DISABLED);
    }

    private void setState(final State newState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                state = newState;
                for (VpnStateListener listener : listeners) {
                    listener.stateChanged();
                }
            }
        });
    }
}
