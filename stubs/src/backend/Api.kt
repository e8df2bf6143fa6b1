// Stand-in for the app's backend: every endpoint the app's Retrofit services declare under
// /api/<area>/<endpoint>, each working on the in-memory State (no canned answers).
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.security.SecureRandom
import java.util.Calendar
import kotlin.math.ceil
import kotlin.math.roundToInt

class Route(val open: Boolean, val handler: (Req) -> Any?)

class Api(private val s: State) {
    /** "METHOD area/endpoint" -> route; open routes are the ones the app calls before it has a session. */
    val routes = linkedMapOf<String, Route>()
    private val random = SecureRandom()

    private fun on(method: String, path: String, open: Boolean = false, handler: (Req) -> Any?) {
        routes["$method $path"] = Route(open, handler)
    }

    init {
        // login: CPF check, sign-in, password reset and sign-up happen before there is a session
        on("POST", "login/checkCpf", open = true) { r -> findByCpf(r.need("cpf")); ok("CPF encontrado") }
        on("POST", "login/signinEmployee", open = true) { r ->
            val e = findByCpf(r.need("cpf"))
            if (e.password != r.need("password")) throw ApiError(403, "wrong_password", "Senha incorreta")
            Resp.json(200, loginJson(e), sessionCookie(s.newSession(e)))
        }
        on("POST", "login/signupEmployee", open = true) { r -> signUp(r.json()) }
        on("POST", "login/forgotPass", open = true) { r ->
            val e = findByCpf(r.need("cpf"))
            s.passwordCodes.values.removeAll { it == e.id }
            var code: String
            do {
                code = "%04d".format(random.nextInt(10000))
            } while (code in s.passwordCodes)
            s.passwordCodes[code] = e.id
            mapOf("email" to maskEmail(e.email))
        }
        on("POST", "login/checkCode", open = true) { r ->
            if (r.need("code").trim() !in s.passwordCodes) throw badRequest("Código inválido")
            ok("Código válido")
        }
        // The document uploads come after signupEmployee, which starts the new employee's session
        for ((endpoint, field) in listOf("addRgFront" to "rg_front", "addRgBack" to "rg_back", "addHome" to "home", "addCrime" to "crime"))
            on("POST", "login/$endpoint") { r -> addDocument(r.me(), r.file(field), field) }
        on("GET", "instructions/getInstructions", open = true) { s.instructions }

        // account
        on("GET", "account/getEmployee") { r -> employeeJson(r.me()) }
        on("PUT", "account/updateEmployee") { r ->
            val e = r.me()
            val email = r.need("email").trim()
            if (!email.matches(EMAIL)) throw badRequest("E-mail inválido")
            if (s.employees.any { it !== e && it.email.equals(email, true) }) throw conflict("E-mail já cadastrado")
            e.email = email
            e.phone = r.need("phone").trim()
            employeeJson(e)
        }
        on("PUT", "account/updatePassword", open = true) { r ->
            val password = r.need("password")
            val code = r.param("code")?.trim().orEmpty()
            if (code.isNotEmpty()) {
                // Reset by code: the code is spent and the employee gets a session
                val e = s.employee(s.passwordCodes.remove(code)) ?: throw badRequest("Código inválido")
                e.password = password
                Resp.json(200, ok("Senha alterada"), sessionCookie(s.newSession(e)))
            } else {
                r.me().password = password
                ok("Senha alterada")
            }
        }
        on("POST", "account/registerToken") { r ->
            val e = r.me()
            e.device = DeviceToken(r.need("token"), r.param("os").orEmpty(), r.param("device").orEmpty())
            mapOf("id" to "t-${e.id}", "user_id" to e.id, "token" to e.device!!.token)
        }
        on("DELETE", "account/removeToken") { r ->
            r.me().device = null
            s.sessions.remove(r.cookie(SESSION_COOKIE))
            ok("Sessão encerrada")
        }

        // home
        on("GET", "home/getStatus") { r ->
            val e = r.me()
            s.requests.removeAll { it.employee_id == e.id && it.expires_at <= nowMillis() }
            mapOf(
                "step" to e.step,
                "order" to s.orders.firstOrNull { it.employee_id == e.id && it.status != "finished" && it.start_time != null },
                "request" to s.requests.firstOrNull { it.employee_id == e.id }?.let { solicitation(it) }
            )
        }

        // employees
        on("GET", "employees/nextOrder") { r ->
            val since = nowMillis() - 3600 * 1000L
            agendaOrders(r.me()).filter { it.start_time == null && millis(it.from) >= since }.minByOrNull { millis(it.from) }
                ?: throw notFound("Nenhum serviço agendado")
        }
        on("GET", "employees/getAgenda") { r -> agenda(r.me(), r.int("month"), r.int("year")) }
        on("GET", "employees/getHistory") { r -> history(r.me(), r.int("month"), r.int("year")) }
        on("GET", "employees/getMoney") { r ->
            val orders = history(r.me(), r.int("month"), r.int("year"))
            mapOf("total" to orders.sumOf { it.total }.roundToInt(), "orders" to orders)
        }
        on("POST", "employees/addNoWork") { r -> setNoWork(r.me(), r.need("period"), r.need("date"), block = true) }
        on("POST", "employees/removeNoWork") { r -> setNoWork(r.me(), r.need("period"), r.need("date"), block = false) }
        on("POST", "employees/acceptOrder") { r -> accept(r.me(), r.need("order_id"), r.int("hour")) }
        on("POST", "employees/rejectOrder") { r ->
            s.requests.remove(pendingRequest(r.me(), r.need("order_id")))
            ok("Pedido recusado")
        }

        // working_periods
        on("GET", "working_periods/getWorkingPeriods") { r -> parseDate(r.need("date")) ?: throw badRequest("Data inválida"); s.workingPeriods }
        on("GET", "working_periods/getHours") { r ->
            val e = r.me()
            val day = (parseDate(r.need("date")) ?: throw badRequest("Data inválida")).dayText()
            mapOf("hours" to freeHours(e, day, s.requests.firstOrNull { it.employee_id == e.id && it.window_from.startsWith(day) }))
        }

        // orders
        on("POST", "orders/checkin") { r ->
            openOrder(r.me(), r.need("order_id")).apply { if (start_time == null) start_time = now() }
        }
        on("POST", "orders/hadProblem") { r ->
            val o = openOrder(r.me(), r.need("order_id"))
            val problem = s.problems.find { it.id == r.need("problem_id") } ?: throw notFound("Problema não encontrado")
            o.had_problem = true
            o.problem_id = problem.id
            o
        }
        on("POST", "orders/addAdditional") { r ->
            val body = r.json()
            val o = openOrder(r.me(), body.str("order_id"))
            val services = body.arr("services") ?: throw badRequest("Campo obrigatório: services")
            o.extra_items = services.map { it.asJsonObject }.filter { (it.get("quantity")?.asInt ?: 0) > 0 }.map {
                val id = it.str("service_id")
                s.item(s.service(id) ?: throw badRequest("Serviço inválido: $id"), it.get("quantity").asInt, "${o.id}-x-$id")
            }.toMutableList()
            s.recomputeTotal(o)
            o
        }
        on("POST", "orders/addObservation") { r ->
            val body = r.parts.firstOrNull { it.name == "body" }?.text ?: throw badRequest("Campo obrigatório: body")
            val json = try { gson.fromJson(body, JsonObject::class.java) } catch (e: Exception) { throw badRequest("JSON inválido") }
            val o = openOrder(r.me(), json.str("order_id"))
            json.get("observation")?.takeUnless { it.isJsonNull }?.let { o.observation = it.asString }
            val deleted = json.arr("delete_pictures")?.map { it.asString }.orEmpty()
            o.pictures.removeAll { it.id in deleted }
            r.parts.filter { it.name.startsWith("pictures") && it.filename != null && it.bytes.isNotEmpty() }.forEach {
                o.pictures += Picture(s.nextId("p"), s.storeFile(it.filename, it.contentType, it.bytes))
            }
            o
        }
        on("POST", "orders/finishOrder") { r ->
            val o = openOrder(r.me(), r.need("order_id"))
            val name = r.param("signature_name")?.trim()?.takeIf { it.isNotEmpty() }
            val signature = r.parts.firstOrNull { it.name == "signature" }?.takeIf { it.bytes.isNotEmpty() }
            if (name != null && signature == null) throw badRequest("Assinatura não enviada")
            o.signature = signature?.let { s.storeFile(it.filename, it.contentType, it.bytes) }
            o.signature_name = name
            o.service_done = r.param("service_done")?.toBoolean() ?: false
            o.end_time = now()
            o.status = "finished"
            ok("Serviço finalizado")
        }

        // catalogue
        on("GET", "problems/getProblems") { s.problems }
        on("GET", "services/getCategories") { s.categories }

        // notifications
        on("GET", "notifications/getNotifications") { r ->
            val e = r.me()
            val page = r.param("page")?.toIntOrNull() ?: 1
            val perPage = r.param("per_page")?.toIntOrNull() ?: 10
            if (page < 1 || perPage < 1) throw badRequest("Página inválida")
            val slice = s.notifications.filter { it.employee_id == e.id }.drop((page - 1) * perPage).take(perPage)
            // Answered as they were, then marked read
            slice.map { mapOf("id" to it.id, "date" to it.date, "message" to it.message, "read" to it.read, "title" to it.title) }
                .also { slice.forEach { it.read = true } }
        }
        on("GET", "notifications/unreadNotifications") { r ->
            val e = r.me()
            mapOf("total" to s.notifications.count { it.employee_id == e.id && !it.read })
        }

        // chat: messages live in the realtime-database node Otto_chat/<chat id> (served at /db/)
        on("POST", "chat/new") { r ->
            val e = r.me()
            val chatId = e.chat_id ?: "chat-${e.id}".also { e.chat_id = it }
            s.chats.getOrPut(chatId) { linkedMapOf() }
            e.chat_unread = false
            mapOf("id" to chatId)
        }
        on("GET", "chat/chatMessages") { r -> mapOf("unread" to r.me().chat_unread) }
        on("POST", "chat/sendMessage") { r -> val e = r.me(); postMessage(e, myChat(e, r.need("firebase_id")), text = r.need("text")) }
        on("POST", "chat/sendPicture") { r ->
            val e = r.me()
            val chat = myChat(e, r.need("firebase_id"))
            val f = r.file("picture")
            postMessage(e, chat, picture = s.storeFile(f.filename, f.contentType, f.bytes))
        }
        on("POST", "chat/sendVideo") { r ->
            val e = r.me()
            val chat = myChat(e, r.need("firebase_id"))
            val f = r.file("video")
            postMessage(e, chat, video = s.storeFile(f.filename, f.contentType, f.bytes))
        }
    }

    // Helpers

    private fun Req.me() = employee ?: throw unauthorized()
    private fun ok(message: String) = mapOf("success" to true, "message" to message)
    private fun now() = format(Calendar.getInstance())
    private fun millis(date: String?) = parseDate(date)?.timeInMillis ?: 0L
    private fun JsonObject.str(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asString?.trim().orEmpty()
    private fun JsonObject.arr(key: String): JsonArray? = get(key)?.takeIf { it.isJsonArray }?.asJsonArray
    private fun sessionCookie(token: String) = mapOf("Set-Cookie" to "$SESSION_COOKIE=$token; Path=/; HttpOnly")

    private fun findByCpf(raw: String): Employee {
        val cpf = digits(raw)
        if (!isValidCpf(cpf)) throw badRequest("CPF inválido")
        return s.employeeByCpf(cpf) ?: throw notFound("CPF não cadastrado")
    }

    private fun loginJson(e: Employee) = mapOf("id" to e.id, "name" to e.name, "picture" to e.picture, "last_name" to e.last_name, "email" to e.email)

    private fun employeeJson(e: Employee) =
        mapOf("id" to e.id, "email" to e.email, "picture" to (e.picture ?: ""), "name" to e.fullName, "phone" to e.phone, "rating" to e.rating)

    private fun maskEmail(email: String) = "${email.substringBefore("@").take(2)}*****@${email.substringAfter("@")}"

    private fun stepOf(title: String) = s.instructions.find { it.title.lowercase() == title }?.position

    private fun signUp(body: JsonObject): Resp {
        val name = body.str("name")
        val cpf = digits(body.str("cpf"))
        val email = body.str("email")
        val password = body.str("password")
        when {
            name.isEmpty() -> throw badRequest("Informe o nome")
            !isValidCpf(cpf) -> throw badRequest("CPF inválido")
            s.employeeByCpf(cpf) != null -> throw conflict("CPF já cadastrado")
            !email.matches(EMAIL) -> throw badRequest("E-mail inválido")
            s.employees.any { it.email.equals(email, true) } -> throw conflict("E-mail já cadastrado")
            body.str("phone").isEmpty() -> throw badRequest("Informe o telefone")
            password.isEmpty() -> throw badRequest("Informe a senha")
            password != body.str("confirm_password") -> throw badRequest("As senhas não conferem")
        }
        // Personal data is done: the new employee is at the documents step
        val e = Employee(s.nextId("e"), cpf, password, name.substringBefore(" "), name.substringAfter(" ", "").ifBlank { null },
            email, body.str("phone"), body.str("cnpj"), step = stepOf("documentos") ?: ((stepOf("dados pessoais") ?: 3) + 1))
        s.employees += e
        return Resp.json(200, loginJson(e), sessionCookie(s.newSession(e)))
    }

    private fun addDocument(e: Employee, part: Part, field: String): Any {
        val url = s.storeFile(part.filename, part.contentType, part.bytes)
        e.documents[field] = url
        val docsStep = stepOf("documentos")
        if (docsStep != null && e.step == docsStep && e.documents.keys.containsAll(DOCUMENTS)) e.step = docsStep + 1
        return mapOf("message" to "Documento recebido", "url" to url)
    }

    private fun openOrder(e: Employee, id: String): Order {
        val o = s.orders.find { it.id == id && it.employee_id == e.id } ?: throw notFound("Serviço não encontrado")
        if (o.status == "finished") throw conflict("Este serviço já foi finalizado")
        return o
    }

    private fun agendaOrders(e: Employee) = s.orders.filter { it.employee_id == e.id && it.status != "finished" }

    private fun inMonth(o: Order, month: Int, year: Int) =
        parseDate(o.from)?.let { it.get(Calendar.MONTH) + 1 == month && it.get(Calendar.YEAR) == year } ?: false

    private fun history(e: Employee, month: Int, year: Int) =
        s.orders.filter { it.employee_id == e.id && it.status == "finished" && inMonth(it, month, year) }.sortedByDescending { millis(it.from) }

    /** The month's agenda: days with a busy or blocked half (OrderDate) and the month's open orders. */
    private fun agenda(e: Employee, month: Int, year: Int): Any {
        if (month !in 1..12) throw badRequest("Mês inválido")
        val cal = Calendar.getInstance().apply { clear(); set(year, month - 1, 1) }
        val dates = (1..cal.getActualMaximum(Calendar.DAY_OF_MONTH)).mapNotNull { d ->
            cal.set(Calendar.DAY_OF_MONTH, d)
            val day = cal.dayText()
            val morning = halfStatus(e, day, "morning")
            val afternoon = halfStatus(e, day, "afternoon")
            if (morning == null && afternoon == null) null else mapOf("date" to day, "morning" to morning, "afternoon" to afternoon)
        }
        val orders = agendaOrders(e).filter { inMonth(it, month, year) }.sortedBy { millis(it.from) }
        return mapOf("id" to e.id, "picture" to e.picture, "dates" to dates, "orders" to orders)
    }

    private fun window(half: String) = if (half == "morning") s.workingPeriods.morning else s.workingPeriods.afternoon

    private fun overlaps(from: Double, to: Double, w: WorkingDate) = from < clock(w.end) && to > clock(w.begin)

    private fun busy(e: Employee, day: String, from: Double, to: Double) = agendaOrders(e).any { o ->
        val start = parseDate(o.from) ?: return@any false
        val end = parseDate(o.to) ?: return@any false
        start.dayText() == day && from < end.hourOfDay() && to > start.hourOfDay()
    }

    private fun blocked(e: Employee, day: String, half: String) = s.noWork.any { it.employee_id == e.id && it.date == day && it.period == half }

    private fun halfStatus(e: Employee, day: String, half: String): String? {
        val w = window(half)
        return when {
            busy(e, day, clock(w.begin), clock(w.end)) -> "busy"
            blocked(e, day, half) -> "blocked"
            else -> null
        }
    }

    private fun setNoWork(e: Employee, period: String, date: String, block: Boolean): Any {
        val halves = when (period) {
            "morning", "afternoon" -> listOf(period)
            "day" -> listOf("morning", "afternoon")
            else -> throw badRequest("Período inválido")
        }
        val cal = parseDate(date) ?: throw badRequest("Data inválida")
        val day = cal.dayText()
        if (block) {
            val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
            if (parseDate(day)!!.before(today)) throw badRequest("Não é possível bloquear um dia que já passou")
            if (halves.any { halfStatus(e, day, it) == "busy" }) throw conflict("Existe um serviço agendado neste período")
            halves.filterNot { blocked(e, day, it) }.forEach { s.noWork += NoWork(e.id, day, it) }
        } else if (!s.noWork.removeAll { it.employee_id == e.id && it.date == day && it.period in halves }) {
            throw notFound("Este período não está bloqueado")
        }
        return agenda(e, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR))
    }

    /** Start hours in the request's window (or the morning and afternoon) where its duration fits without orders or blocks. */
    private fun freeHours(e: Employee, day: String, request: OrderRequest?): List<Int> {
        val windows = request?.let { listOf(WorkingDate(it.window_from.substringAfter(" "), it.window_to.substringAfter(" "))) }
            ?: listOf(s.workingPeriods.morning, s.workingPeriods.afternoon)
        val duration = request?.duration_hours ?: 1
        return windows.flatMap { ceil(clock(it.begin)).toInt()..(clock(it.end) - duration).toInt() }.distinct().filter { h ->
            val from = h.toDouble()
            val to = from + duration
            !busy(e, day, from, to) && listOf("morning", "afternoon").none { blocked(e, day, it) && overlaps(from, to, window(it)) }
        }
    }

    private fun pendingRequest(e: Employee, orderId: String): OrderRequest {
        val request = s.requests.find { it.employee_id == e.id && it.order.id == orderId } ?: throw notFound("Solicitação não encontrada")
        if (request.expires_at <= nowMillis()) {
            s.requests.remove(request)
            throw ApiError(410, "expired", "Esta solicitação expirou")
        }
        return request
    }

    private fun solicitation(request: OrderRequest) = mapOf(
        "order_id" to request.order.id,
        "client_name" to request.order.client_name,
        "order_address" to request.order.address,
        "order_period" to periodLabel(request.period),
        "order_from" to request.window_from,
        "order_to" to request.window_to,
        "expiration" to ((request.expires_at - nowMillis()) / 1000).coerceAtLeast(0).toInt(),
        "order_title" to request.order.service_items.joinToString("|") { it.name.orEmpty() }
    )

    private fun accept(e: Employee, orderId: String, hour: Int): Any {
        val request = pendingRequest(e, orderId)
        val day = request.window_from.substring(0, 10)
        if (hour !in freeHours(e, day, request)) throw conflict("Horário indisponível")
        val start = parseDate("$day %02d:00".format(hour))!!
        val end = (start.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, request.duration_hours) }
        request.order.apply {
            employee_id = e.id
            from = format(start)
            to = format(end)
            created_at = now()
            status = "scheduled"
        }
        s.orders += request.order
        s.requests.remove(request)
        return agenda(e, start.get(Calendar.MONTH) + 1, start.get(Calendar.YEAR))
    }

    private fun myChat(e: Employee, chatId: String): String {
        if (chatId != e.chat_id || chatId !in s.chats) throw notFound("Chat não encontrado")
        return chatId
    }

    private fun postMessage(e: Employee, chatId: String, text: String = "", picture: String = "", video: String = ""): Any {
        val message = ChatMessage(now(), e.fullName, text, e.picture.orEmpty(), picture, video, false)
        return mapOf("key" to s.postChatMessage(chatId, message), "message" to message)
    }

    companion object {
        val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        val DOCUMENTS = listOf("rg_front", "rg_back", "home", "crime")
    }
}
