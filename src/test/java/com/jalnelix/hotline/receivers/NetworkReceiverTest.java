/*
 * Drives NetworkReceiver through a lost and then a restored connection while HomeScreen is open.
 * network() changes what ConnectivityManager reports and broadcasts CONNECTIVITY_ACTION. The test
 * then checks the progress_layout indicator, the NETWORK_STATUS intent started as a service, and
 * whether the saved account is online in Backend. The login must be stored before HomeScreen is
 * set up.
 */
package com.jalnelix.hotline.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.jalnelix.hotline.Backend;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.activities.HomeScreen;
import com.jalnelix.hotline.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

    static {
        // Reading SERVER initializes Backend's statics when this class loads, before any test
        // runs; the port value itself is discarded.
        Backend.SERVER.getPort();
    }

    private static final String NETWORK_STATUS = "com.jalnelix.hotline.intent.action.NETWORK_STATUS";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetXmpp() {
        // Runs before each test, so no test inherits Smack helper state from another.
        Backend.resetSmackHelper();
    }

    /** Switches the device's network and broadcasts the change as the system does. */
    private void network(boolean connected) {
        // A null active network info is how no connection is reported; connected means a WiFi
        // network in the CONNECTED state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so idling it makes the receiver run before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void networkChangeReconnectsWithTheKeptAccountAndMovesTheIndicator() throws Exception {
        String me = Backend.newMobile();
        Backend.xmppUser(me, "secret12", "Me");
        PreferenceUtils.setLoginUser(app, me, "secret12", "Me");
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        View offline = home.findViewById(R.id.progress_layout);

        network(false);
        assertEquals(View.VISIBLE, offline.getVisibility());
        // Returns the started service intent carrying NETWORK_STATUS. The default of true means
        // the check passes only if the extra is present and false.
        Intent status = Backend.runService(i -> NETWORK_STATUS.equals(i.getAction()));
        assertFalse(status.getBooleanExtra(NetworkReceiver.EXTRA_DATA_NAME_NETWORK_CONNECTED, true));
        assertFalse(Backend.online(me));

        network(true);
        assertEquals(View.GONE, offline.getVisibility());
        Backend.runService(i -> NETWORK_STATUS.equals(i.getAction()));
        // waitFor is used instead of a plain assert, since coming back online may finish after the
        // service has run.
        Backend.waitFor(() -> Backend.online(me));
    }
}
