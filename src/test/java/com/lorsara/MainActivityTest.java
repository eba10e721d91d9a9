/*
 * Robolectric tests that drive MainActivity through AppHost, which launches the activity when it
 * is constructed. They check the start screen's song counts and its player binding, navigation
 * from each home card and back, and when the rate dialog appears as the stored run count grows.
 * They also check that a stop event posted on the EventBus turns into a stop intent for the player
 * service. Preferences are written before a host is built, because the dialog check follows the
 * constructor directly.
 */
package com.lorsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.lorsara.event.ControlMediaEvent;
import com.lorsara.service.PlayerServiceActionsKt;
import com.lorsara.ui.base.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;

    /**
     * Each test leaves one open host in the field. The rate-dialog test closes its first host
     * itself and leaves the second to this method.
     */
    @After
    public void close() {
        host.close();
    }

    /**
     * Reads the NavController from the NavHostFragment in R.id.navHost, so tests can check the
     * current destination.
     */
    static NavController nav(MainActivity activity) {
        return ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navHost))
                .getNavController();
    }

    @Test
    public void startsOnHomeWithCountsCardsAndThePlayerService() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = new AppHost();
        MainActivity activity = host.activity();
        assertEquals(R.id.mainFragment, nav(activity).getCurrentDestination().getId());
        assertEquals("0 songs", ((TextView) activity.findViewById(R.id.tvDownload)).getText().toString());
        assertEquals("0 songs", ((TextView) activity.findViewById(R.id.tvOffline)).getText().toString());
        // The control view must hold the very player instance the service created, not merely an
        // equal one.
        assertSame(host.service.get().player,
                ((PlayerControlView) activity.findViewById(R.id.playerControl)).getPlayer());
    }

    @Test
    public void cardsOpenSearchOfflineAndDownloadedScreens() {
        host = new AppHost();
        MainActivity activity = host.activity();
        // Each row is the home card to click, the destination it should reach and a view that
        // should exist on that screen.
        int[][] cards = {
                {R.id.viewSearch, R.id.searchFragment, R.id.etSearch},
                {R.id.viewOffline, R.id.songOfflineFragment, R.id.rvSongs},
                {R.id.viewDownload, R.id.songDownloadFragment, R.id.ivDownload}};
        for (int[] card : cards) {
            activity.findViewById(card[0]).performClick();
            host.idle();
            assertEquals(card[1], nav(activity).getCurrentDestination().getId());
            assertNotNull(activity.findViewById(card[2]));
            // The back arrow must return to the home fragment before the next card is tried.
            activity.findViewById(R.id.ivBack).performClick();
            host.idle();
            assertEquals(R.id.mainFragment, nav(activity).getCurrentDestination().getId());
        }
    }

    @Test
    public void rateDialogShowsWhileTheRunCountIsInRange() {
        // commit writes synchronously, so the count is stored before the activity starts.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("Count_run_app", 2).commit();
        host = new AppHost();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes));
        // Resetting the dialog record means the second launch is judged only by the dialogs it
        // shows itself.
        host.close();
        ShadowDialog.reset();

        host = new AppHost();
        // Starting from 2, two launches leave 4, so each launch adds one. The first launch showed
        // the dialog and this one shows none.
        assertEquals(4, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getInt("Count_run_app", 0));
        assertFalse(ShadowDialog.getShownDialogs().size() > 0);
    }

    @Test
    public void controlStopReachesTheService() {
        host = new AppHost();
        EventBus.getDefault().post(new ControlMediaEvent(ControlMediaEvent.ControlType.STOP));
        // peekNextStartedService reads the next recorded service start without consuming it.
        assertEquals(PlayerServiceActionsKt.getSERVICE_ACTION_STOP(),
                shadowOf(app).peekNextStartedService().getAction());
    }
}
