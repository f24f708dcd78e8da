/*
 * Event that carries the picked items and the title naming which list they came from.
 */
package com.torbezo.thawk.addJob

import com.google.gson.JsonElement

class CommonEventBus(var jsonResult: ArrayList<JsonElement>,var message:String) {

}
