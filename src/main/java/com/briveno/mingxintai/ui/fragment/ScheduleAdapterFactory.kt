/*
 * Singleton factory that builds a fresh DoctorScheduleAdapter each time it is invoked.
 */
package com.briveno.mingxintai.ui.fragment

import com.briveno.mingxintai.adapter.DoctorScheduleAdapter

object ScheduleAdapterFactory : () -> DoctorScheduleAdapter {

    override fun invoke(): DoctorScheduleAdapter {
        return DoctorScheduleAdapter()
    }

}
