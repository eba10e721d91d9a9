package com.lorsara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lorsara.service.PlayerService;
import com.lorsara.ui.base.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the system's part under Robolectric: PlayerService is created and handed to bindService,
 * and the intents that the app starts it with are delivered to onStartCommand.
 */
public final class AppHost {
    public final ServiceController<PlayerService> service;
    public final ActivityController<MainActivity> activity;

    public AppHost() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(PlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.get().onBind(new Intent()));
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    public MainActivity activity() {
        return activity.get();
    }

    /** Runs what is due on the main thread, delivering the service's intents. */
    public void idle() {
        Intent intent;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent != null) {
                service.get().onStartCommand(intent, 0, 1);
            }
        } while (intent != null);
    }

    /** Lets fake and real time pass until done holds, for at most ten seconds. */
    public void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            idle();
            Thread.sleep(5);
        }
    }

    public void close() {
        activity.pause().stop().destroy();
        service.destroy();
    }
}
