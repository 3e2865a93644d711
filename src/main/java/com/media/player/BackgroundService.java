/*
 * Abstract Android Service base; subclasses implement startWork and an integer command handler.
 */
package com.media.player;

import android.app.Service;

public abstract class BackgroundService extends Service {
    abstract void startWork();
    abstract void handleCommand(int command);
}
