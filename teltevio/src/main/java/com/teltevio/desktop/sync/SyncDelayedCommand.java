package com.teltevio.desktop.sync;

import com.google.common.eventbus.Subscribe;
import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.synch.SyncEvents;

/**
 * Runs a command that changes the collection, held back while a sync runs: it then runs once the
 * sync has completed.
 */
public class SyncDelayedCommand {

    private final Runnable _command;
    private final boolean _inBackground;

    /**
     * @param inBackground true runs the command on a thread of its own
     */
    public SyncDelayedCommand(Runnable command, boolean inBackground) {
        _command = command;
        _inBackground = inBackground;
    }

    public void exec() {
        if (AppComponents.getSynchService().isSynchInProgress()) {
            AppComponents.getAppEventBus().register(this);
        } else {
            run();
        }
    }

    @Subscribe
    public void onSyncCompleted(SyncEvents.SyncCompletedEvent event) {
        AppComponents.getAppEventBus().unregister(this);
        run();
    }

    private void run() {
        if (_inBackground) {
            new Thread(_command, "SyncDelayedCommand").start();
        } else {
            _command.run();
        }
    }
}
