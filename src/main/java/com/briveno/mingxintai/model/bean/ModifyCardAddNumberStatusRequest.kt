/*
 * Wraps a mutable list of CardAddNumberStatus entries in a single object.
 */
package com.briveno.mingxintai.model.bean

data class ModifyCardAddNumberStatusRequest(var cards: ArrayList<CardAddNumberStatus>)
