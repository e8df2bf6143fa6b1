// Stand-in for the app's backend (the REST API under https://api.backend.example/api/ and the
// realtime database's chat node): the in-memory state, its seed loading and the date/CPF rules.
// Field names of the classes below are the JSON names the app's models read.
package backend

import com.google.gson.Gson
import java.io.File
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Locale
import java.util.UUID

const val DATE = "dd/MM/yyyy"
const val DATE_TIME = "dd/MM/yyyy HH:mm"

class Address(
    var id: String? = null, var street: String = "", var number: String = "", var complement: String? = null,
    var neighborhood: String? = null, var city: String? = null, var state: String? = null,
    var country: String? = null, var zip: String? = null, var lat: Double? = null, var lng: Double? = null
)

class CategoryRef(var id: String = "", var name: String = "", var icon: String? = null)

class Service(
    var id: String = "", var name: String = "", var price: Double = 0.0, var duration_hours: Int = 2,
    var checklist_before: String? = null, var checklist_after: String? = null, var category: CategoryRef? = null
)

class Category(var id: String = "", var name: String = "", var icon: String? = null, var services: MutableList<Service> = mutableListOf())

class ServiceItem(var id: String = "", var name: String? = null, var quantity: Int = 0, var total: Int? = null, var service: Service? = null)

class Picture(var id: String = "", var url: String = "")

class Order(
    var id: String = "",
    var employee_id: String? = null,
    var order_number: Int? = null,
    var client_name: String? = null,
    var address: Address? = null,
    var coupon_discount: Int? = 0,
    var created_at: String? = null,
    var from: String? = null,
    var to: String? = null,
    var period: String? = null,
    var total: Double = 0.0,
    var service_items: MutableList<ServiceItem> = mutableListOf(),
    var extra_items: MutableList<ServiceItem> = mutableListOf(),
    var pictures: MutableList<Picture> = mutableListOf(),
    var observation: String? = null,
    var start_time: String? = null,
    var end_time: String? = null,
    var had_problem: Boolean = false,
    var problem_id: String? = null,
    /** "scheduled" (agenda) or "finished" (history). */
    var status: String = "scheduled",
    var service_done: Boolean? = null,
    var signature: String? = null,
    var signature_name: String? = null
)

/** A pending order request: [order] is not the employee's until acceptOrder picks an hour. */
class OrderRequest(
    var employee_id: String = "", var order: Order = Order(), var period: String = "morning",
    var window_from: String = "", var window_to: String = "", var duration_hours: Int = 2, var expires_at: Long = 0
)

class DeviceToken(var token: String = "", var os: String = "", var device: String = "")

class Employee(
    var id: String = "", var cpf: String = "", var password: String = "", var name: String = "",
    var last_name: String? = null, var email: String = "", var phone: String = "", var cnpj: String? = null,
    var picture: String? = null, var rating: Double = 5.0,
    /** Position of the sign-up instruction the employee is at; null once approved. */
    var step: Int? = null,
    /** Uploaded sign-up documents: rg_front, rg_back, home, crime -> URL. */
    var documents: MutableMap<String, String> = mutableMapOf(),
    var device: DeviceToken? = null, var chat_id: String? = null, var chat_unread: Boolean = false
) {
    val fullName: String get() = listOfNotNull(name, last_name).filter { it.isNotBlank() }.joinToString(" ")
}

/** A blocked period of a day: period is "morning" or "afternoon", date is "dd/MM/yyyy". */
class NoWork(var employee_id: String = "", var date: String = "", var period: String = "")

class WorkingDate(var begin: String = "", var end: String = "")
class WorkingPeriods(var morning: WorkingDate = WorkingDate("08:00", "12:00"), var afternoon: WorkingDate = WorkingDate("13:00", "18:00"), var day: WorkingDate = WorkingDate("08:00", "18:00"))

class Problem(var id: String = "", var description: String = "")
class Instruction(var position: Int = 0, var title: String = "", var description: String = "", var isComplete: Boolean = false, var status: String = "DISABLED")
class Notification(var id: String = "", var employee_id: String = "", var title: String = "", var message: String = "", var date: String = "", var read: Boolean = false)
class ChatMessage(var date: String = "", var sender_name: String = "", var text: String = "", var sender_pic: String = "", var picture: String = "", var video: String = "", var isAdmin: Boolean = false)
class Post(var userId: Int = 0, var id: Int = 0, var title: String = "", var body: String = "")
class StoredFile(val contentType: String, val bytes: ByteArray)

// Seed-only shapes (relative dates, file names)
class When(var days: Int? = null, var months: Int? = null, var day: Int = 1, var hour: Int = 9, var minute: Int = 0, var hours: Int = 2)
class ItemSeed(var service_id: String = "", var quantity: Int = 1)
class OrderSeed(
    var id: String = "", var employee_id: String? = null, var order_number: Int? = null, var client_name: String? = null,
    var address: Address? = null, var coupon_discount: Int = 0, var `when`: When = When(),
    var services: List<ItemSeed> = emptyList(), var extras: List<ItemSeed> = emptyList(), var status: String = "scheduled",
    var observation: String? = null, var pictures: List<String> = emptyList(), var had_problem: Boolean = false,
    var signature: String? = null, var signature_name: String? = null
)
class RequestSeed(var employee_id: String = "", var period: String = "morning", var expires_in: Int = 300, var order: OrderSeed = OrderSeed())
class NotificationSeed(var employee_id: String = "", var title: String = "", var message: String = "", var hours_ago: Int = 0, var read: Boolean = false)
class ChatSeed(var sender_name: String = "", var sender_pic: String? = null, var text: String = "", var picture: String? = null, var isAdmin: Boolean = false, var minutes_ago: Int = 0)
class Seed(
    var files: Map<String, String> = emptyMap(), var employees: List<Employee> = emptyList(),
    var working_periods: WorkingPeriods = WorkingPeriods(), var categories: List<Category> = emptyList(),
    var problems: List<Problem> = emptyList(), var instructions: List<Instruction> = emptyList(),
    var orders: List<OrderSeed> = emptyList(), var requests: List<RequestSeed> = emptyList(),
    var notifications: List<NotificationSeed> = emptyList(), var chats: Map<String, List<ChatSeed>> = emptyMap(),
    var posts: List<Post> = emptyList()
)

class State(val root: String) {
    val employees = mutableListOf<Employee>()
    /** Session token (cookie otto_session) -> employee id. */
    val sessions = mutableMapOf<String, String>()
    val orders = mutableListOf<Order>()
    val requests = mutableListOf<OrderRequest>()
    val noWork = mutableListOf<NoWork>()
    var workingPeriods = WorkingPeriods()
    val categories = mutableListOf<Category>()
    val problems = mutableListOf<Problem>()
    val instructions = mutableListOf<Instruction>()
    /** Newest first. */
    val notifications = mutableListOf<Notification>()
    /** Realtime database node Otto_chat: chat id -> message key -> message. */
    val chats = linkedMapOf<String, LinkedHashMap<String, ChatMessage>>()
    /** Password reset codes issued by forgotPass: code -> employee id. */
    val passwordCodes = mutableMapOf<String, String>()
    val files = mutableMapOf<String, StoredFile>()
    val posts = mutableListOf<Post>()
    private var counter = 0

    fun nextId(prefix: String) = "$prefix-${++counter}"
    fun fileUrl(name: String) = "${root}files/$name"

    fun storeFile(originalName: String?, contentType: String?, bytes: ByteArray): String {
        val clean = (originalName ?: "file").replace(Regex("[^A-Za-z0-9._-]"), "_")
        val name = "${nextId("up")}-$clean"
        files[name] = StoredFile(contentType ?: contentTypeOf(name), bytes)
        return fileUrl(name)
    }

    fun employee(id: String?) = employees.find { it.id == id }
    fun employeeByCpf(cpf: String) = employees.find { it.cpf == cpf }
    fun newSession(e: Employee) = UUID.randomUUID().toString().replace("-", "").also { sessions[it] = e.id }
    fun service(id: String) = categories.flatMap { it.services }.find { it.id == id }

    fun item(service: Service, quantity: Int, id: String) =
        ServiceItem(id, service.name, quantity, (service.price * quantity).toInt(), service)

    fun recomputeTotal(o: Order) {
        o.total = (o.service_items + o.extra_items).sumOf { it.total ?: 0 }.toDouble() - (o.coupon_discount ?: 0)
    }

    /** Appends a message to Otto_chat/<chatId>; an admin message marks the chat unread for its employee. */
    fun postChatMessage(chatId: String, message: ChatMessage, markUnread: Boolean = true): String {
        val chat = chats.getOrPut(chatId) { linkedMapOf() }
        val key = "m%06d".format(chat.size + 1)
        chat[key] = message
        if (message.isAdmin && markUnread) employees.find { it.chat_id == chatId }?.chat_unread = true
        return key
    }

    /** Adds a pending order request for [employeeId] on today + [daysFromToday], in [period] (morning, afternoon or day). */
    fun addRequest(
        employeeId: String, daysFromToday: Int = 1, period: String = "morning",
        serviceIds: List<String> = listOf("s-1"), clientName: String = "Cliente Otto",
        address: Address = Address("a-r", "Rua Augusta", "1500", null, "Consolação", "São Paulo", "SP", "Brasil", "01304-001", -23.5565, -46.6623),
        expiresInSeconds: Int = 300
    ): OrderRequest {
        val seed = OrderSeed(nextId("o"), null, null, clientName, address, 0, When(days = daysFromToday),
            serviceIds.map { ItemSeed(it, 1) })
        return addRequest(RequestSeed(employeeId, period, expiresInSeconds, seed))
    }

    fun addRequest(seed: RequestSeed): OrderRequest {
        val order = buildOrder(seed.order)
        val day = order.from!!.substring(0, 10)
        val window = when (seed.period) { "afternoon" -> workingPeriods.afternoon; "day" -> workingPeriods.day; else -> workingPeriods.morning }
        val duration = order.service_items.mapNotNull { it.service?.duration_hours }.maxOrNull() ?: 2
        order.from = null
        order.to = null
        order.period = periodLabel(seed.period)
        return OrderRequest(seed.employee_id, order, seed.period, "$day ${window.begin}", "$day ${window.end}", duration,
            nowMillis() + seed.expires_in * 1000L).also { requests += it }
    }

    fun buildOrder(s: OrderSeed): Order {
        val start = s.`when`.toCalendar()
        val end = (start.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, s.`when`.hours) }
        val o = Order(
            id = s.id.ifBlank { nextId("o") }, employee_id = s.employee_id,
            order_number = s.order_number ?: ((orders.mapNotNull { it.order_number }.maxOrNull() ?: 1000) + 1),
            client_name = s.client_name, address = s.address, coupon_discount = s.coupon_discount,
            created_at = format((start.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -7) }),
            from = format(start), to = format(end), period = periodLabel(if (start.get(Calendar.HOUR_OF_DAY) < 12) "morning" else "afternoon"),
            observation = s.observation, had_problem = s.had_problem, status = s.status
        )
        s.services.forEachIndexed { i, it -> o.service_items += item(service(it.service_id) ?: error("unknown service ${it.service_id}"), it.quantity, "${o.id}-i${i + 1}") }
        s.extras.forEach { o.extra_items += item(service(it.service_id) ?: error("unknown service ${it.service_id}"), it.quantity, "${o.id}-x-${it.service_id}") }
        s.pictures.forEachIndexed { i, name -> o.pictures += Picture("${o.id}-p${i + 1}", fileUrl(name)) }
        if (s.status == "finished") {
            o.start_time = o.from
            o.end_time = o.to
            o.service_done = true
            o.signature = s.signature?.let { fileUrl(it) }
            o.signature_name = s.signature_name
        }
        recomputeTotal(o)
        return o
    }

    companion object {
        fun load(seedFile: File, root: String): State {
            val seed = Gson().fromJson(seedFile.readText(Charsets.UTF_8), Seed::class.java)
            val s = State(root)
            seed.files.forEach { (name, b64) -> s.files[name] = StoredFile(contentTypeOf(name), Base64.getDecoder().decode(b64)) }
            seed.employees.forEach { e -> e.picture = e.picture?.let { s.fileUrl(it) }; s.employees += e }
            s.workingPeriods = seed.working_periods
            seed.categories.forEach { c ->
                c.icon = c.icon?.let { s.fileUrl(it) }
                c.services.forEach { it.category = CategoryRef(c.id, c.name, c.icon) }
                s.categories += c
            }
            s.problems += seed.problems
            s.instructions += seed.instructions.sortedBy { it.position }
            seed.orders.forEach { s.orders += s.buildOrder(it) }
            seed.requests.forEach { s.addRequest(it) }
            seed.notifications.sortedBy { it.hours_ago }.forEach {
                s.notifications += Notification(s.nextId("n"), it.employee_id, it.title, it.message,
                    format(Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -it.hours_ago) }), it.read)
            }
            seed.chats.forEach { (chatId, messages) ->
                s.chats[chatId] = linkedMapOf()
                messages.sortedByDescending { it.minutes_ago }.forEach { m ->
                    s.postChatMessage(chatId, ChatMessage(
                        format(Calendar.getInstance().apply { add(Calendar.MINUTE, -m.minutes_ago) }), m.sender_name, m.text,
                        m.sender_pic?.let { s.fileUrl(it) } ?: "", m.picture?.let { s.fileUrl(it) } ?: "", "", m.isAdmin), markUnread = false)
                }
            }
            s.posts += seed.posts
            return s
        }
    }
}

// Dates

fun When.toCalendar(): Calendar = Calendar.getInstance().apply {
    if (days != null) {
        add(Calendar.DAY_OF_MONTH, days!!)
    } else {
        set(Calendar.DAY_OF_MONTH, 1)
        add(Calendar.MONTH, months ?: 0)
        set(Calendar.DAY_OF_MONTH, day.coerceIn(1, getActualMaximum(Calendar.DAY_OF_MONTH)))
    }
    set(Calendar.HOUR_OF_DAY, hour)
    set(Calendar.MINUTE, minute)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

/** Wall-clock time from Calendar (JDK code), so it stays real even where System.currentTimeMillis is shadowed (Robolectric). */
fun nowMillis() = Calendar.getInstance().timeInMillis

fun format(cal: Calendar, pattern: String = DATE_TIME): String = SimpleDateFormat(pattern, Locale("pt", "BR")).format(cal.time)

/** Parses "dd/MM/yyyy HH:mm" or "dd/MM/yyyy"; null when it is neither. */
fun parseDate(text: String?): Calendar? {
    val t = text?.trim() ?: return null
    for (pattern in listOf(DATE_TIME, DATE)) {
        if (t.length != pattern.length) continue
        try {
            return Calendar.getInstance().apply { time = SimpleDateFormat(pattern, Locale("pt", "BR")).apply { isLenient = false }.parse(t) }
        } catch (e: Exception) { }
    }
    return null
}

fun Calendar.dayText() = format(this, DATE)
fun Calendar.hourOfDay() = get(Calendar.HOUR_OF_DAY) + get(Calendar.MINUTE) / 60.0
fun clock(text: String) = text.substringBefore(":").toDouble() + (text.substringAfter(":", "0").toDoubleOrNull() ?: 0.0) / 60.0
fun periodLabel(period: String) = when (period) { "morning" -> "Manhã"; "afternoon" -> "Tarde"; else -> "Dia todo" }

fun contentTypeOf(name: String) = when (name.substringAfterLast('.').lowercase()) {
    "png" -> "image/png"; "jpg", "jpeg" -> "image/jpeg"; "gif" -> "image/gif"; "mp4" -> "video/mp4"; "3gp" -> "video/3gpp"
    "pdf" -> "application/pdf"; else -> "application/octet-stream"
}

// CPF

fun digits(text: String) = text.filter { it.isDigit() }

fun isValidCpf(text: String): Boolean {
    val d = digits(text)
    if (d.length != 11 || d.all { it == d[0] }) return false
    fun checkDigit(n: Int): Int {
        val r = (0 until n).sumOf { (d[it] - '0') * (n + 1 - it) } % 11
        return if (r < 2) 0 else 11 - r
    }
    return checkDigit(9) == d[9] - '0' && checkDigit(10) == d[10] - '0'
}
