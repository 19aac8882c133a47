package com.briveno.mingxintai.helper

/**
 * The call controller, under the name that App and the booking screens use.
 */
typealias CustomAVCallUIController = TCustomAVCallUIController
