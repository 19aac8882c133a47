package com.briveno.mingxintai.ui.fragment

import android.os.SystemClock

suspend fun renewDoctorInfoDelay() {
    // Blocks the current thread for 100 ms; SystemClock.sleep ignores interrupts.
    SystemClock.sleep(100)
}
