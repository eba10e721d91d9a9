package com.lorsara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsara.service.PlayerService;
import com.lorsara.ui.base.MainActivity;

import io.paperdb.Paper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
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
        freshStorage();
        // As on a device, the public Download folder lies inside external storage.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(PlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.get().onBind(new Intent()));
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    /** A fresh install: Paper keeps its books across Robolectric's tests, so they are emptied. */
    public static void freshStorage() {
        Paper.book().destroy();
    }

    /** Writes ten seconds of 16-bit mono PCM silence at 8 kHz as a WAV file. */
    public static File wav(File file) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(44 + 160000).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 160000).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(160000);
        Files.write(file.toPath(), b.array());
        return file;
    }

    /** Lays the rows out and clicks the view viewId of the row at position. */
    public static void tap(RecyclerView rows, int position, int viewId) {
        rows.measure(1080 | 0x40000000, 5000 | 0x40000000);
        rows.layout(0, 0, 1080, 5000);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    public MainActivity activity() {
        return activity.get();
    }

    /** Delivers the service's intents back to back, then runs what is due on the main thread. */
    public void idle() {
        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        do {
            for (Intent intent; (intent = system.getNextStartedService()) != null; ) {
                service.get().onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (system.peekNextStartedService() != null);
    }

    /** Lets fake and real time pass until done holds, for at most ten seconds. */
    public void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }

    public void close() {
        activity.pause().stop().destroy();
        service.destroy();
    }
}
