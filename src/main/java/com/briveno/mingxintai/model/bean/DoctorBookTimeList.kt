/*
 * Models one day's schedule: date and weekday text plus a list of slots, each holding a status
 * code and start and end time text.
 */
package com.briveno.mingxintai.model.bean

import java.util.ArrayList

class DoctorBookTimeList {
     class BookTime() {
        companion object {
            val BOOK_TIME_NOTHING = -1
            val BOOK_TIME_FREE = 1
            val BOOK_TIME_BUSY = 0
            val BOOK_TIME_ADD = 2
        }
        var type: Int= BOOK_TIME_NOTHING // -1 什么都没有, 1 有空, 0 忙 2 加
        var start_time :String?=null// "09：00",
        var end_time: String?=null //"10：00"

       /**
        * This is an ordinary method, not a constructor, so it overwrites the three fields of an
        * instance already built with the no-argument constructor.
        */
       fun BookTime(type :Int,start :String,end :String){
           this.type = type
           this.start_time = start
           this.end_time = end
       }
    }
    val BOOK_TIME_BUSY: Int = 0
    var date :String?=null
    var week :String?=null
    /**
     * Starts with four separate slots, each BOOK_TIME_NOTHING with null times.
     */
    var timeList :ArrayList<BookTime> = arrayListOf(BookTime(),BookTime(),BookTime(),BookTime())
}
