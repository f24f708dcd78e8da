// Stand-in for the tHawk web API (../shared/API.md), which can't be had here: a small HTTP server on
// 127.0.0.1 that keeps the company, its users, attendance, leave, jobs, meetings and time sheets in
// memory, filled from seed.json, and answers every call from that state. Mail it would send goes to
// its outbox. The tests and the README's start run it; it is not part of the app.
package apistub

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID

class ApiServer(private val seedFile: File = File("stubs/server/seed.json")) {
    class User(val userId: Int, val email: String, val password: String, val firstName: String, val lastName: String,
               val code: String, val role: String, val leave: MutableMap<String, Int>) {
        val name get() = "$firstName $lastName"
        val decidesLeave get() = role == "CompanyManager" || role == "CompanyAdmin"
    }
    class Named(val id: Int, val name: String)
    class Mark(val userId: Int, val type: String, val time: LocalDateTime, val latitude: String, val longitude: String)
    class Leave(val id: Int, val userId: Int, val from: LocalDate, val to: LocalDate, val category: Int, val reason: String,
                val managerId: Int?, val appliedOn: LocalDate, var paidDays: Int, var unpaidDays: Int, var status: String = "Pending")
    class Job(val id: Int, val clientId: Int, val serviceId: Int, val frequencyId: Int, val resources: MutableList<Int>,
              val notes: MutableList<String>, var status: Int = 1, var completionDate: LocalDate? = null)
    class Meeting(val id: Int, val userId: Int, val managerId: Int, val clientId: Int, val remarks: String, val date: LocalDate,
                  var remarks2: String? = null, var nextMeeting: LocalDate? = null, var status: String = "Scheduled")
    class TimeSheet(val userId: Int, val date: LocalDate, val clientId: Int, val serviceId: Int, val frequencyId: Int,
                    val activityId: Int, val hours: Int, val minutes: Int, val comments: String, val budget: String)
    class Reply(val code: Int, val body: JsonElement?)
    private class Unauthorized : Exception()

    private val gson = GsonBuilder().serializeNulls().create()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl get() = "http://127.0.0.1:${http.address.port}/"

    lateinit var company: JsonObject
    val users = mutableListOf<User>()
    val clients = mutableListOf<Named>()
    val services = mutableListOf<Named>()
    val frequencies = mutableListOf<Named>()
    val activities = mutableListOf<Named>()
    val holidays = mutableSetOf<LocalDate>()
    val tokens = mutableMapOf<String, User>()
    val marks = mutableListOf<Mark>()
    val leaves = mutableListOf<Leave>()
    val jobs = mutableListOf<Job>()
    val meetings = mutableListOf<Meeting>()
    val timeSheets = mutableListOf<TimeSheet>()
    val outbox = mutableListOf<String>()
    private var lastId = 0

    fun start(): ApiServer {
        reset()
        http.createContext("/") { handle(it) }
        http.start()
        return this
    }

    fun stop() = http.stop(0)

    /** Forgets every change and reloads the seed data. */
    @Synchronized
    fun reset() {
        listOf<MutableCollection<*>>(users, clients, services, frequencies, activities, holidays, marks, leaves, jobs, meetings, timeSheets, outbox)
            .forEach { it.clear() }
        tokens.clear()
        lastId = 0
        val seed = JsonParser.parseString(seedFile.readText()).asJsonObject
        company = seed["company"].asJsonObject
        for (u in seed["users"].asJsonArray.map { it.asJsonObject }) {
            val leave = u["leave"].asJsonObject.entrySet().associate { it.key to it.value.asInt }.toMutableMap()
            users += User(u["userId"].asInt, u["email"].asString, u["password"].asString, u["firstName"].asString,
                u["lastName"].asString, u["code"].asString, u["role"].asString, leave)
        }
        for ((key, list) in listOf("clients" to clients, "services" to services, "frequencies" to frequencies, "activities" to activities)) {
            seed[key].asJsonArray.forEach { list += Named(it.asJsonObject["id"].asInt, it.asJsonObject["name"].asString) }
        }
        seed["holidays"].asJsonArray.forEach { holidays += LocalDate.parse(it.asString) }
        for (a in seed["attendance"].asJsonArray.map { it.asJsonObject }) {
            val day = LocalDate.parse(a["date"].asString)
            for (type in listOf("Login", "Logout")) {
                val time = day.atTime(LocalTime.parse(a[type.lowercase()].asString))
                marks += Mark(a["userId"].asInt, type, time, a["latitude"].asString, a["longitude"].asString)
            }
        }
        for (j in seed["jobs"].asJsonArray.map { it.asJsonObject }) {
            jobs += Job(++lastId, j["clientId"].asInt, j["serviceId"].asInt, j["frequencyId"].asInt,
                j["resources"].asJsonArray.map { it.asInt }.toMutableList(), mutableListOf(j["note"].asString))
        }
        for (m in seed["meetings"].asJsonArray.map { it.asJsonObject }) {
            meetings += Meeting(++lastId, m["userId"].asInt, m["managerId"].asInt, m["clientId"].asInt,
                m["remarks"].asString, LocalDate.parse(m["date"].asString))
        }
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&").filter { it.contains("=") }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val reply = try {
            route(exchange.requestURI.path.trimStart('/'), form)
        } catch (e: Unauthorized) {
            Reply(401, null)
        }
        val bytes = reply.body?.let { gson.toJson(it).toByteArray() } ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun ok(value: Any?) = Reply(200, gson.toJsonTree(value))
    private fun refused(message: String) = ok(mapOf("result" to false, "message" to message))
    private val success get() = ok("success")

    private fun caller(form: Map<String, String>) = tokens[form["token"]] ?: throw Unauthorized()
    private fun user(id: String?) = users.find { it.userId.toString() == id?.trim() }
    private fun userOf(id: Int) = users.first { it.userId == id }
    private fun date(text: String?) = runCatching { LocalDate.parse(text) }.getOrNull()

    /** "1, 2" as ids, each of which must be in known; null when any is not. */
    private fun ids(text: String?, known: List<Int>): List<Int>? {
        val list = text.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }.map { it.toIntOrNull() }
        return if (list.isEmpty() || list.any { it == null || it !in known }) null else list.filterNotNull().distinct()
    }

    private fun route(path: String, f: Map<String, String>): Reply = when (path) {
        "user/login" -> {
            val u = users.find { it.email.equals(f["email"]?.trim(), true) && it.password == f["password"] }
            if (u == null) ok(false) else UUID.randomUUID().toString().replace("-", "").let { tokens[it] = u; ok(it) }
        }
        "user/getUserInfo" -> ok(userInfo(caller(f)))
        "user/forgotPassword" -> {
            val u = users.find { it.email.equals(f["email"]?.trim(), true) }
            if (u == null) ok(mapOf("Message" to "An error has occurred.")) else {
                val mail = "To: ${u.email}\nSubject: Your tHawk password\n\nDear ${u.firstName}, your password is ${u.password}"
                outbox += mail
                println("apistub outbox:\n$mail")
                Reply(200, null)
            }
        }
        "employee/CheckTodayAttendance" -> ok(mapOf("result" to checkedIn(caller(f))))
        "employee/MarkAttandance" -> markAttendance(caller(f), f)
        "employee/CheckDailyAtendance" -> dailyAttendance(caller(f), f["todaysDate"])
        "employee/EmployeeDetails" -> employeeDetails(caller(f), f)
        "employee/AddLeaveRequest" -> addLeave(caller(f), f)
        "employee/EmployeesLeaveRequest" -> {
            val u = caller(f)
            ok(if (!u.decidesLeave) emptyList() else leaves.filter { it.status == "Pending" && it.userId != u.userId }.map { leaveJson(it) })
        }
        "employee/UpdateLeaveDaysByManager" -> updateLeaveDays(caller(f), f)
        "employee/ResponseLeaveRequest" -> respondLeave(caller(f), f)
        "employee/GetManagersList" -> {
            val u = caller(f)
            ok(users.filter { it.role == "CompanyManager" && it.userId != u.userId }.map { mapOf("userId" to it.userId, "userName" to it.name) })
        }
        "timesheet/GetJobMasterApi" -> {
            caller(f)
            ok(listOf(masterLists() + mapOf("userProfileViewModal" to users.map { mapOf("userProfileId" to it.userId, "userProfileName" to it.name) })))
        }
        "timesheet/GetTimeSheet" -> {
            caller(f)
            ok(listOf(masterLists() + mapOf("companyActivity" to activities.map { mapOf("companyActivityId" to it.id, "companyActivity" to it.name) })))
        }
        "timesheet/AddJobApi" -> addJob(f)
        "timesheet/AllocateUser" -> allocate(f)
        "timesheet/GetJobDetail" -> ok(if (user(f["userId"]) == null || f["company"] != companyId()) emptyList() else jobs.filter { it.status == 1 }.map { jobJson(it) })
        "timesheet/UpdateJobStatus" -> {
            val job = jobs.find { it.id.toString() == f["jobId"]?.trim() }
            val status = f["jobStatus"]?.toIntOrNull()
            val completion = date(f["completionDate"])
            when {
                user(f["userId"]) == null -> ok("Unknown user")
                job == null -> ok("Unknown job")
                status == null || completion == null -> ok("Wrong status or completion date")
                else -> { job.status = status; job.completionDate = completion; success }
            }
        }
        "timesheet/GetCompletedJobDetail" -> ok(if (user(f["userId"]) == null || f["company"] != companyId()) emptyList()
            else jobs.filter { it.status == 3 && it.completionDate == LocalDate.now() }.map { jobJson(it) })
        "timesheet/AddTimeSheet" -> addTimeSheet(f)
        "timesheet/AddMeeting" -> addMeeting(f)
        "employee/GetMeetingsDetails" -> meetingsOf(caller(f), f)
        "timesheet/UpdateMeeting" -> {
            val u = user(f["userId"])
            val meeting = meetings.find { it.id.toString() == f["id"]?.trim() && (it.userId == u?.userId || it.managerId == u?.userId) }
            if (meeting == null) ok("Unknown meeting") else {
                meeting.remarks2 = f["remarks"].orEmpty()
                meeting.nextMeeting = date(f["scheduledate"]) ?: meeting.nextMeeting
                meeting.status = "Completed"
                success
            }
        }
        else -> Reply(404, null)
    }

    private fun companyId() = company["id"].asString

    private fun userInfo(u: User) = mapOf(
        "userId" to u.userId, "firstName" to u.firstName, "userPermissionGroups" to u.role,
        "companyDetails" to listOf(mapOf("companyDetails" to company)),
        "employeeLeaveDetatilsView" to mapOf(
            "pendingCasualLeaves" to u.leave["casual"], "pendingSickLeaves" to u.leave["sick"],
            "pendingPrevilegeLeaves" to u.leave["privilege"], "pendingOtherLeaves" to u.leave["other"]))

    // Attendance: a user is checked in while today's last mark is a Login. Once a day has a
    // check-in, its check-out time is a string, "" until the check-out, as the app's rows read it.
    private fun marksOf(userId: Int, day: LocalDate) = marks.filter { it.userId == userId && it.time.toLocalDate() == day }
    fun checkedIn(u: User) = marksOf(u.userId, LocalDate.now()).lastOrNull()?.type == "Login"
    private val clock = DateTimeFormatter.ofPattern("h:mm a", Locale.US)
    private fun time(mark: Mark?) = mark?.time?.format(clock)?.lowercase()
    private fun place(mark: Mark?) = mark?.let { "${it.latitude},${it.longitude}" }

    /** Hours from the day's first check-in to its last check-out, as "H:mm". */
    private fun hours(login: Mark?, logout: Mark?): String {
        val minutes = if (login == null || logout == null || logout.time < login.time) 0 else Duration.between(login.time, logout.time).toMinutes()
        return "%d:%02d".format(minutes / 60, minutes % 60)
    }

    private fun markAttendance(u: User, f: Map<String, String>): Reply {
        val type = f["attendanceType"]
        val latitude = f["latitude"]?.toDoubleOrNull()
        val longitude = f["longitude"]?.toDoubleOrNull()
        return when {
            type != "Login" && type != "Logout" -> refused("Unknown attendance type")
            latitude == null || longitude == null -> refused("Location is missing")
            type == "Login" && checkedIn(u) -> refused("Already checked in")
            type == "Logout" && !checkedIn(u) -> refused("Not checked in")
            else -> {
                marks += Mark(u.userId, type, LocalDateTime.now(), latitude.toString(), longitude.toString())
                ok(mapOf("result" to true))
            }
        }
    }

    private fun dailyAttendance(u: User, todaysDate: String?): Reply {
        val day = runCatching { LocalDate.parse(todaysDate, DateTimeFormatter.ofPattern("yyyy/MM/dd")) }.getOrNull()
            ?: return Reply(400, gson.toJsonTree(mapOf("message" to "todaysDate must be yyyy/MM/dd")))
        val list = users.map { employee ->
            val dayMarks = marksOf(employee.userId, day)
            val login = dayMarks.lastOrNull { it.type == "Login" }
            val logout = dayMarks.lastOrNull { it.type == "Logout" }
            mapOf("employeeName" to employee.name, "employeeId" to employee.code,
                "lastCheckInDateTime" to time(login), "lastCheckOutDateTime" to login?.let { time(logout) ?: "" },
                "hours" to hours(dayMarks.firstOrNull { it.type == "Login" }, logout),
                "lastCheckInDateAddress" to null, "lastCheckOutDateAddress" to null,
                "lastCheckInDateLocation" to place(login), "lastCheckOutDateLocation" to place(logout))
        }
        return ok(mapOf("userFormTokenValues" to mapOf("userId" to u.userId, "firstName" to u.firstName, "companyId" to companyId()),
            "dashboardCheckInStatusList" to list))
    }

    private fun employeeDetails(u: User, f: Map<String, String>): Reply {
        val employee = user(f["employeeId"])
        if (employee == null || f["companyId"] != companyId() || (employee != u && !u.decidesLeave)) {
            return ok(mapOf("message" to "Unknown employee"))
        }
        val days = marks.filter { it.userId == employee.userId }.map { it.time.toLocalDate() }.distinct().sorted()
        return ok(mapOf("userId" to employee.userId, "attendanceDetailsList" to days.map { day ->
            val dayMarks = marksOf(employee.userId, day)
            val login = dayMarks.firstOrNull { it.type == "Login" }
            val logout = dayMarks.lastOrNull { it.type == "Logout" }
            mapOf("date" to "${day}T00:00:00", "login" to time(login), "logout" to login?.let { time(logout) ?: "" }, "hours" to hours(login, logout),
                "latitute" to login?.latitude, "longitute" to login?.longitude,
                "logOutLatitute" to logout?.latitude, "logOutLongitute" to logout?.longitude)
        }))
    }

    // Leave: categories 1 casual, 2 sick, 3 privilege, 4 other.
    private val categories = listOf("casual" to "Casual Leave", "sick" to "Sick Leave", "privilege" to "Privilege Leave", "other" to "Other Leave")

    private fun addLeave(u: User, f: Map<String, String>): Reply {
        val from = date(f["leaveFrom"])
        val to = date(f["leaveTo"])
        val category = f["leaveCategory"]?.toIntOrNull()
        if (from == null || to == null || to < from || category !in 1..4) {
            return Reply(400, gson.toJsonTree(mapOf("message" to "Wrong dates or leave category")))
        }
        if (from.datesUntil(to.plusDays(1)).anyMatch { it in holidays }) {
            return Reply(400, gson.toJsonTree(mapOf("message" to "Leave applied date is already a Holiday")))
        }
        if (leaves.any { it.userId == u.userId && it.status != "Rejected" && from <= it.to && to >= it.from }) {
            return ok(mapOf("message" to "This date is already took for another leave request, Please verify"))
        }
        val manager = user(f["approvedMangerId"])?.takeIf { it.decidesLeave }
        val leave = Leave(++lastId, u.userId, from, to, category!!, f["reason"].orEmpty(), manager?.userId, LocalDate.now(),
            f["paidDays"]?.toIntOrNull() ?: 0, f["unPaidDays"]?.toIntOrNull() ?: 0)
        leaves += leave
        return ok(mapOf("id" to leave.id))
    }

    private fun leaveJson(l: Leave): Map<String, Any?> {
        val employee = userOf(l.userId)
        return mapOf("leaveId" to l.id, "employeeUserId" to l.userId, "employeeName" to "${employee.name}<${employee.code}",
            "employeeId" to employee.code, "leaveAppliedOn" to l.appliedOn.toString(), "leaveFrom" to l.from.toString(),
            "leaveTo" to l.to.toString(), "leaveCategories" to categories[l.category - 1].second, "paidDays" to l.paidDays,
            "unpaidDays" to l.unpaidDays, "reason" to l.reason, "approvedManagerName" to l.managerId?.let { userOf(it).name })
    }

    /** A pending request of someone else that the caller, a manager or admin, may decide. */
    private fun decidable(u: User, id: String?) =
        leaves.find { it.id.toString() == id?.trim() && it.status == "Pending" && it.userId != u.userId && u.decidesLeave }

    /** The employee's pending leave of the request's category. */
    private fun balance(l: Leave) = userOf(l.userId).leave[categories[l.category - 1].first] ?: 0

    private fun updateLeaveDays(u: User, f: Map<String, String>): Reply {
        val leave = decidable(u, f["leaveResponseId"]) ?: return refused("No such pending leave request")
        val paid = f["paidLeaves"]?.trim()?.toIntOrNull()
        val unpaid = f["unPaidLeaves"]?.trim()?.toIntOrNull()
        return when {
            paid == null || unpaid == null || paid < 0 || unpaid < 0 -> refused("Paid and unpaid days must be whole numbers")
            paid > balance(leave) -> refused("Only ${balance(leave)} days of ${categories[leave.category - 1].second} are pending for this employee")
            else -> {
                leave.paidDays = paid
                leave.unpaidDays = unpaid
                ok(mapOf("result" to true))
            }
        }
    }

    private fun respondLeave(u: User, f: Map<String, String>): Reply {
        val leave = decidable(u, f["leaveResponseId"]) ?: return refused("No such pending leave request")
        return when (f["leaveResponseStatus"]) {
            "Approved" -> {
                if (leave.paidDays > balance(leave)) return refused("Only ${balance(leave)} days are pending for this employee")
                userOf(leave.userId).leave.merge(categories[leave.category - 1].first, -leave.paidDays, Int::plus)
                leave.status = "Approved"
                ok(mapOf("result" to true))
            }
            "Rejected" -> {
                leave.status = "Rejected"
                ok(mapOf("result" to true))
            }
            else -> refused("Unknown status")
        }
    }

    // Jobs and time sheets.
    private fun masterLists() = mapOf(
        "companyClientName" to clients.map { mapOf("companyClientId" to it.id, "companyClientName" to it.name) },
        "companyService" to services.map { mapOf("companyServiceId" to it.id, "companyService" to it.name) },
        "companyFrequency" to frequencies.map { mapOf("companyFrequencyId" to it.id, "companyFrequency" to it.name) })

    private fun nameOf(list: List<Named>, id: Int) = list.first { it.id == id }.name

    private fun jobJson(j: Job) = mapOf("id" to j.id, "client" to nameOf(clients, j.clientId), "clientId" to j.clientId,
        "service" to nameOf(services, j.serviceId), "serviceId" to j.serviceId,
        "frequency" to nameOf(frequencies, j.frequencyId), "serviceFrequencyId" to j.frequencyId,
        "resources" to j.resources.joinToString(",") { userOf(it).name }, "notes" to j.notes.map { mapOf("note" to it) })

    /** A job in progress for each client and period picked. */
    private fun addJob(f: Map<String, String>): Reply {
        val service = ids(f["serviceId"], services.map { it.id })
        val clientIds = ids(f["clientId"], clients.map { it.id })
        val frequencyIds = ids(f["frequencyId"], frequencies.map { it.id })
        val userIds = ids(f["userIds"], users.map { it.userId })
        return when {
            user(f["userId"]) == null -> ok("Unknown user")
            service == null || service.size != 1 -> ok("Select one service")
            clientIds == null || frequencyIds == null || userIds == null -> ok("Select clients, periods and resources")
            else -> {
                for (client in clientIds) for (frequency in frequencyIds) {
                    jobs += Job(++lastId, client, service[0], frequency, userIds.toMutableList(),
                        listOfNotNull(f["notesText"]?.takeIf { it.isNotBlank() }).toMutableList())
                }
                success
            }
        }
    }

    private fun allocate(f: Map<String, String>): Reply {
        val jobIds = ids(f["jobId"], jobs.filter { it.status == 1 }.map { it.id })
        val userIds = ids(f["userIds"], users.map { it.userId })
        return when {
            user(f["userId"]) == null -> ok("Unknown user")
            jobIds == null || userIds == null -> ok("Select jobs in progress and resources")
            else -> {
                for (job in jobs.filter { it.id in jobIds }) {
                    userIds.filter { it !in job.resources }.forEach { job.resources += it }
                    f["notesText"]?.takeIf { it.isNotBlank() }?.let { job.notes.add(0, it) }
                }
                success
            }
        }
    }

    private fun addTimeSheet(f: Map<String, String>): Reply {
        val u = user(f["userId"])
        val day = date(f["date"])
        val picked = listOf("clientId" to clients, "serviceId" to services, "serviceFrequencyId" to frequencies, "activityId" to activities)
            .map { (key, list) -> ids(f[key], list.map { it.id })?.singleOrNull() }
        val hours = f["hours"]?.trim()?.toIntOrNull()
        val minutes = f["minutes"]?.trim()?.toIntOrNull()
        return when {
            u == null -> ok("Unknown user")
            day == null -> ok("Select a date")
            picked.any { it == null } -> ok("Select client, service, frequency and activity")
            hours == null || minutes == null || hours < 0 || minutes !in 0..59 || hours + minutes == 0 -> ok("Enter the hours and minutes spent")
            else -> {
                timeSheets += TimeSheet(u.userId, day, picked[0]!!, picked[1]!!, picked[2]!!, picked[3]!!, hours, minutes,
                    f["comments"].orEmpty(), f["budget"].orEmpty())
                success
            }
        }
    }

    // Meetings.
    private fun addMeeting(f: Map<String, String>): Reply {
        val manager = user(f["userId"])
        val attendees = ids(f["userIds"], users.map { it.userId })
        val client = ids(f["clientId"], clients.map { it.id })?.singleOrNull()
        val day = date(f["multiScheduledate"])
        return when {
            manager == null -> ok("Unknown user")
            attendees == null || client == null -> ok("Select one client and the resources")
            day == null || f["remarks"].isNullOrBlank() -> ok("Enter the date and remarks")
            else -> {
                attendees.forEach { meetings += Meeting(++lastId, it, manager.userId, client, f["remarks"]!!, day) }
                success
            }
        }
    }

    private fun meetingsOf(u: User, f: Map<String, String>): Reply {
        val id = user(f["userId"])?.userId ?: u.userId
        val from = date(f["sDate"])
        val to = date(f["eDate"])
        val list = meetings.filter { (it.userId == id || it.managerId == id) && (from == null || it.date >= from) && (to == null || it.date <= to) }
            .sortedWith(compareBy({ it.date }, { it.id }))
        return ok(list.map {
            mapOf("id" to it.id, "userId" to it.userId, "user" to userOf(it.userId).name, "clientId" to it.clientId,
                "client" to nameOf(clients, it.clientId), "managerId" to it.managerId, "manager" to userOf(it.managerId).name,
                "remarks" to it.remarks, "remarks2" to it.remarks2, "nextMettings" to it.nextMeeting?.toString(),
                "previousMettings" to null, "status" to it.status, "scheduledate" to "${it.date}T00:00:00")
        })
    }
}
