/*
 * Shared top-level lists: the picked items for each kind, plus the unfiltered rows and their check
 * states.
 */
package com.torbezo.thawk.addJob

import com.google.gson.JsonElement

 var clientListPop = ArrayList<JsonElement>()
 var periodListPop = ArrayList<JsonElement>()
 var resourcesListPop = ArrayList<JsonElement>()


 var mainList = ArrayList<JsonElement>()
 var mainCheckList = ArrayList<JobStatusPojo>()
