/*
 * Holds summary data for one consultation thread as a list item, passing its type (CONSULT_MSG
 * unless another is given) up to MessageMultiItem. Every field is private and is read or written
 * only through its own setter and getter. The name, user id, last time and last message stay null
 * until set, so their getters return nullable values, while both counts start at zero.
 */
package com.briveno.mingxintai.model.bean

class ConsultMsgInfoWrapper(type:Int = MessageMultiItem.CONSULT_MSG): MessageMultiItem(type) {
    private var consultName : String? = null
    private var consultUserId : String? = null

    /**
     * The two counts are set independently, and nothing here keeps uncheckMsg at or below
     * totalMsg.
     */
    private var totalMsg : Int = 0
    private var uncheckMsg : Int = 0

    private var lastTime : Long? = null
    private var lastMsg : String? = null

    fun setConsultName(name: String) {
        consultName = name
    }

    fun getConsultName(): String? {
        return consultName
    }

    fun setUserId(id: String) {
        consultUserId = id
    }

    fun getUserId(): String? {
        return consultUserId
    }

    fun setTotalMsg(number: Int) {
        totalMsg = number
    }

    fun getTotalMsg(): Int {
        return totalMsg
    }

    fun setUncheckMsg(number: Int) {
        uncheckMsg = number
    }

    fun getUncheckMsg(): Int {
        return uncheckMsg
    }

    fun setLastTime(time: Long) {
        lastTime = time
    }

    fun getLastTime(): Long? {
        return lastTime
    }

    fun setlastMsg(msg: String) {
        lastMsg = msg
    }

    fun getlastMsg(): String? {
        return lastMsg
    }
}
