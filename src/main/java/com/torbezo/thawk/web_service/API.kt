/*
 * Declares the server's HTTP endpoints as a Retrofit service interface, grouped into user,
 * attendance, employee, leave request, time sheet, meeting and job calls. Every method posts a
 * form-encoded body built from its @Field parameters and returns an unexecuted Call, so nothing
 * goes over the network until the caller runs execute or enqueue on it. Most calls reply with a
 * raw JsonElement that the caller must pick apart itself; getMeetingsDetails alone is converted
 * into a list of MeetingResponse. Paths are resolved against the base URL of the Retrofit instance
 * that creates the service, such as the one from RestApi.getClient.
 */
package com.torbezo.thawk.web_service

import com.google.gson.JsonElement
import com.torbezo.thawk.mydiary.MeetingResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Each parameter is a String, so dates, coordinates, hours and counts must already be formatted
 * the way the server expects before the call is made, and an empty string is still sent as a field
 * with no value.
 */
interface API {
    //User APIs
    @FormUrlEncoded
    @POST("user/login")
    fun login(@Field("email") email: String,
              @Field("password") password: String,
              @Field("apiKey") apiKey: String
    ):Call<JsonElement>

    @FormUrlEncoded
    @POST("user/getUserInfo")
    fun getUserInfo(@Field("apiKey") apiKey: String,
                    @Field("token") token: String):Call<JsonElement>

    /**
     * The path starts with a slash, so Retrofit resolves it from the host root and drops any path
     * in the base URL, while paths without one, such as user/login, are appended to the base URL's
     * path; with a base URL that is only a host, both forms reach the same place.
     */
    @FormUrlEncoded
    @POST("/user/forgotPassword")
    fun forgotPassword(@Field("apiKey") apiKey: String,
                    @Field("email") email: String):Call<JsonElement>

    //Attendance APIs
    @FormUrlEncoded
    @POST("employee/CheckTodayAttendance")
    fun checkTodayAttendance(@Field("apiKey") apiKey: String,
                             @Field("token") token: String):Call<JsonElement>

    /**
     * Fields are matched by name on the server, so the order of longitude before latitude in this
     * signature matters only to callers, who must not swap the two arguments.
     */
    @FormUrlEncoded
    @POST("employee/MarkAttandance")
    fun markAttandance(@Field("attendanceType") attendanceType: String,
                       @Field("longitude") longitude: String,
                       @Field("latitude") latitude: String,
                       @Field("deviceToken") deviceToken: String,
                       @Field("apiKey") apiKey: String,
                       @Field("token") token: String):Call<JsonElement>

    /**
     * todaysDate is passed through exactly as given, so its format is set entirely by the caller.
     */
    @FormUrlEncoded
    @POST("employee/CheckDailyAtendance")
    fun checkDailyAtendance(@Field("apiKey") apiKey: String,
                            @Field("token") token: String,
                            @Field("todaysDate") todaysDate: String):Call<JsonElement>

    //Employee APIs
    @FormUrlEncoded
    @POST("employee/EmployeeDetails")
    fun employeeDetails(@Field("apiKey") apiKey: String,
                        @Field("token") token: String,
                        @Field("companyId") companyId: String,
                        @Field("employeeId") employeeId: String):Call<JsonElement>

    //Leave Request APIs
    @FormUrlEncoded
    @POST("employee/AddLeaveRequest")
    fun addLeaveRequest(@Field("apiKey") apiKey: String,
                        @Field("token") token: String,
                        @Field("leaveFrom") leaveFrom: String,
                        @Field("leaveTo") leaveTo: String,
                        @Field("leaveType") leaveType: String,
                        @Field("days") days: String,
                        @Field("paidDays") paidDays: String,
                        @Field("unPaidDays") unPaidDays: String,
                        @Field("leaveCategory") leaveCategory: String,
                        @Field("companyId") companyId: String,
                        @Field("reason") reason: String,
                        @Field("approvedMangerId") approvedMangerId: String):Call<JsonElement>

    @FormUrlEncoded
    @POST("employee/EmployeesLeaveRequest")
    fun employeesLeaveRequest(@Field("apiKey") apiKey: String,
                              @Field("token") token: String):Call<JsonElement>

    /**
     * leaveResponseId picks the request to answer and leaveResponseStatus carries the decision;
     * the reply is raw JSON, so the caller has to read the outcome from it.
     */
    @FormUrlEncoded
    @POST("employee/ResponseLeaveRequest")
    fun responseLeaveRequest(@Field("leaveResponseId") leaveResponseId: String,
                             @Field("leaveResponseStatus") leaveResponseStatus: String,
                             @Field("apiKey") apiKey: String,
                             @Field("token") token: String):Call<JsonElement>

    /**
     * Paid and unpaid day counts go as separate strings and nothing here checks them against the
     * days of the request, so the caller must keep them consistent.
     */
    @FormUrlEncoded
    @POST("employee/UpdateLeaveDaysByManager")
    fun updateLeaveDaysByManager(@Field("paidLeaves") paidLeaves: String,
                                 @Field("unPaidLeaves") unPaidLeaves: String,
                                 @Field("leaveResponseId") leaveResponseId: String,
                                 @Field("apiKey") apiKey: String,
                                 @Field("token") token: String):Call<JsonElement>

    //Time Sheet APIs
    @FormUrlEncoded
    @POST("/timesheet/AddTimeSheet")
    fun addTimeSheet(@Field("userId") userId: String,
                     @Field("date") date: String,
                     @Field("clientId") clientId: String,
                     @Field("serviceId") serviceId: String,
                     @Field("serviceFrequencyId") serviceFrequencyId: String,
                     @Field("activityId") activityId: String,
                     @Field("hours") hours: String,
                     @Field("minutes") minutes: String,
                     @Field("comments") comments: String,
                     @Field("budget") budget: String):Call<JsonElement>

    /**
     * Unlike addTimeSheet above, which sends a userId and no apiKey or token, this call identifies
     * the caller only by apiKey and token.
     */
    @FormUrlEncoded
    @POST("/timesheet/GetTimeSheet")
    fun getTimeSheet(@Field("apiKey") apiKey: String,
                     @Field("token") token: String):Call<JsonElement>

    //Employee Meeting APis
    @FormUrlEncoded
    @POST("/timesheet/AddMeeting")
    fun addMeeting(@Field("userIds") userIds: String,
                   @Field("userId") userId: String,
                   @Field("clientId") clientId: String,
                   @Field("remarks") remarks: String,
                   @Field("multiScheduledate") multiScheduledate: String):Call<JsonElement>

    /**
     * Gson maps the reply into a list of MeetingResponse, so a body that is not a JSON array makes
     * the conversion fail and the Call reports an error instead of data.
     */
    @FormUrlEncoded
    @POST("/employee/GetMeetingsDetails")
    fun getMeetingsDetails(@Field("userId") userId: String,
                           @Field("company") company: String,
                           @Field("sDate") sDate: String,
                           @Field("eDate") eDate: String,
                           @Field("apiKey") apiKey: String,
                           @Field("token") token: String):Call<List<MeetingResponse>>

    /**
     * Addresses one meeting by id and sends a single scheduledate, while addMeeting sends
     * multiScheduledate.
     */
    @FormUrlEncoded
    @POST("/timesheet/UpdateMeeting")
    fun updateMeeting(@Field("id") id: String,
                      @Field("userId") userId: String,
                      @Field("remarks") remarks: String,
                      @Field("scheduledate") scheduledate: String):Call<JsonElement>
    //Job APIs
    @FormUrlEncoded
    @POST("/timesheet/GetJobDetail")
    fun getJobDetail(@Field("userId") userId: String,
                           @Field("company") company: String):Call<JsonElement>

    /**
     * Takes the same userId and company pair as getJobDetail and differs only in the path.
     */
    @FormUrlEncoded
    @POST("/timesheet/GetCompletedJobDetail")
    fun getCompletedJobDetail(@Field("userId") userId: String,
                     @Field("company") company: String):Call<JsonElement>

    @FormUrlEncoded
    @POST("/timesheet/GetJobMasterApi")
    fun getJobMasterApi(@Field("apiKey") apiKey: String,
                     @Field("token") token: String):Call<JsonElement>

    /**
     * Mixes the userId and company pair used by the job calls with the apiKey and token used by
     * the attendance and leave calls.
     */
    @FormUrlEncoded
    @POST("/employee/GetManagersList")
    fun getManagersList(@Field("company") company: String,
                               @Field("apiKey") apiKey: String,
                               @Field("token") token: String,
                               @Field("userId") userId: String):Call<JsonElement>

    /**
     * userIds and userId are distinct fields, each a single string, so any list of users must be
     * joined into one string by the caller; allocateUser and addJobApi below follow the same rule.
     */
    @FormUrlEncoded
    @POST("/timesheet/UpdateJobStatus")
    fun updateJobStatus(@Field("jobId") jobId: String,
                        @Field("jobStatus") jobStatus: String,
                        @Field("completionDate") completionDate: String,
                        @Field("userIds") userIds: String,
                        @Field("userId") userId: String):Call<JsonElement>

    @FormUrlEncoded
    @POST("/timesheet/AllocateUser")
    fun allocateUser(@Field("jobId") jobId: String,
                     @Field("userIds") userIds: String,
                     @Field("notesText") notesText: String,
                     @Field("userId") userId: String):Call<JsonElement>

    @FormUrlEncoded
    @POST("/timesheet/AddJobApi")
    fun addJobApi(@Field("serviceId") serviceId: String,
                  @Field("clientId") clientId: String,
                  @Field("frequencyId") frequencyId: String,
                  @Field("userIds") userIds: String,
                  @Field("notesText") notesText: String,
                  @Field("userId") userId: String):Call<JsonElement>


}
