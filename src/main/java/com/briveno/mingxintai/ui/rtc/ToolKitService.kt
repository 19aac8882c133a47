/*
 * Started and stopped only through the companion's explicit Intents; it binds to nothing and does
 * no work of its own.
 */
package com.briveno.mingxintai.ui.rtc

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/**
 * 通话期间运行的服务，使应用在后台时通话进程不被回收
 */
class ToolKitService : Service() {

    companion object {
        fun start(context: Context) {
            context.startService(Intent(context, ToolKitService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, ToolKitService::class.java))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * START_NOT_STICKY: if the process is killed, the system does not recreate the service until
     * start is called again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY
}
