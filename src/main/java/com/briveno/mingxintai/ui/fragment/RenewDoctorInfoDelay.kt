package com.briveno.mingxintai.ui.fragment

import kotlinx.coroutines.delay

suspend fun renewDoctorInfoDelay() {
    // Suspends for 100 ms without holding the thread; cancelling the coroutine ends the wait.
    delay(100)
}
