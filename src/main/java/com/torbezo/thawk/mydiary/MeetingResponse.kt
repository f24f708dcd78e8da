package com.torbezo.thawk.mydiary

/**
 * One meeting from GetMeetingsDetails, filled by Gson. selectedDate is not sent by the server;
 * MyDiaryActivity sets it when it builds the per-day headers.
 */
class MeetingResponse {
    var id: String? = null
    var userId: String? = null
    var user: String? = null
    var clientId: String? = null
    var client: String? = null
    var managerId: String? = null
    var manager: String? = null
    var remarks: String? = null
    var remarks2: String? = null
    var nextMettings: String? = null
    var previousMettings: String? = null
    var status: String? = null
    var scheduledate: String? = null
    var selectedDate: String? = null
}
