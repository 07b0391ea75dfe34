package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Stand-in for the utility's backend server (it can't be had here): a small HTTP server on
 * loopback that keeps its data in memory, loaded from the seed file backend/seed.json, and answers
 * the app's JSON requests at auth/, quick/ and user/ + task name in the reply shape the app parses
 * (wsErrorFlag, wsDisplayMessage, resultData, token). quick/ and user/ need a token it issued,
 * else HTTP 401. What the real server would send by SMS or mail goes to its log.
 */
public final class BackendServer {
    static final Logger LOG = Logger.getLogger("backend");

    final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    final Map<String, JsonObject> consumers = new ConcurrentHashMap<>();
    /** Issued token to the user id it was issued for. */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** OTP request id to {userId, otp}. */
    final Map<String, String[]> otps = new ConcurrentHashMap<>();
    /** What the real server would send by SMS or mail, newest last: "to: text". */
    public final java.util.List<String> outbox = new java.util.concurrent.CopyOnWriteArrayList<>();
    private HttpServer server;

    public BackendServer() {
        InputStream seed = BackendServer.class.getResourceAsStream("/backend/seed.json");
        JsonObject data = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("userId").getAsString(), user.getAsJsonObject());
        }
        for (JsonElement consumer : data.getAsJsonArray("consumers")) {
            consumers.put(consumer.getAsJsonObject().get("consumerNumber").getAsString(), consumer.getAsJsonObject());
        }
    }

    /** Starts listening on 127.0.0.1 at the port (0 picks a free one); returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String area = path.length > 1 ? path[1] : "";
        String task = path.length > 2 ? path[2] : "";
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String caller = null;
        if (!area.equals("auth")) {
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            caller = header == null || !header.startsWith("Bearer ") ? null : tokens.get(header.substring(7));
            if (caller == null) {
                reply(exchange, 401, error("75", "Unauthorized Request"));
                return;
            }
        }
        LOG.info(area + "/" + task + " " + request);
        reply(exchange, 200, answer(area, task, caller, request));
    }

    JsonObject answer(String area, String task, String caller, JsonObject request) {
        if (area.equals("user") && CONSUMER_TASKS.contains(task)) {
            JsonObject consumer = ownConsumer(caller, request);
            if (consumer == null) {
                return error("8101", "Consumer not mapped to user");
            }
            return consumerTask(task, consumer, request);
        }
        switch (area + "/" + task) {
            case "auth/getUserSig":
                return getUserSig(request);
            case "auth/signin":
                return signin(request);
            case "auth/validateConsumer":
                return validateConsumer(request);
            case "auth/signup":
                return signup(request);
            case "auth/sendUserOtp":
            case "auth/resendOtp":
            case "auth/forgotPassword":
                return sendOtp(request);
            case "auth/activateUser":
                return activateUser(request);
            case "auth/validateUser":
                return validateUser(request);
            case "auth/verifyForgotPassOTP":
                return resetPassword(request);
            case "auth/sendUserId":
                return sendUserId(request);
            case "user/changePassword":
                return changePassword(caller, request);
            case "user/updateProfile":
                return updateProfile(caller, request);
            case "user/addConsumer":
                return addConsumer(caller, request);
            case "user/removeConsumer":
                return removeConsumer(caller, request);
            case "user/logout":
                tokens.values().remove(caller);
                return ok("Logged out");
            default:
                return error("-1", "Service " + task + " is not available");
        }
    }

    /** A device signature for the user, to be attested by the device and returned with signin. */
    private JsonObject getUserSig(JsonObject request) {
        String userId = text(request, "userId");
        if (!users.containsKey(userId)) {
            return error("-1", "Invalid User ID");
        }
        JsonObject reply = ok("Signature issued");
        reply.addProperty("resultData", Base64.getEncoder().encodeToString(
                (userId + ":" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8)));
        return reply;
    }

    private JsonObject signin(JsonObject request) {
        JsonObject user = users.get(text(request, "username"));
        if (user == null || !user.get("password").getAsString().equals(text(request, "password"))) {
            return error("8001", "Invalid User ID or Password");
        }
        if (!user.get("active").getAsBoolean()) {
            return error("8111", "User is not activated");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("userId").getAsString());
        JsonObject result = new JsonObject();
        result.addProperty("userName", user.get("name").getAsString());
        result.addProperty("consuNumNickName", user.getAsJsonObject("consumers").toString());
        result.addProperty("emailId", user.get("email").getAsString());
        result.addProperty("mobileCode", user.get("mobileCode").getAsString());
        result.addProperty("mobileNum", user.get("mobile").getAsString());
        JsonObject reply = ok("Login Successful");
        reply.addProperty("token", token);
        reply.addProperty("resultData", result.toString());
        return reply;
    }

    /**
     * A consumer can be registered with its number and the number of its latest bill: six digits
     * starting with 1, which the app may send without that 1.
     */
    private JsonObject validateConsumer(JsonObject request) {
        JsonObject consumer = consumers.get(text(request, "consumerNum"));
        String billNum = text(request, "billNum").length() == 5 ? "1" + text(request, "billNum") : text(request, "billNum");
        if (consumer == null || !consumer.get("billNo").getAsString().equals(billNum)) {
            return error("-1", "Consumer number and bill number do not match");
        }
        return ok("Consumer verified");
    }

    /** Stores a new user, not yet activated, holding the consumer it registered with. */
    private JsonObject signup(JsonObject request) {
        JsonObject reply = validateConsumer(request);
        if (!text(reply, "wsErrorFlag").equals("0")) {
            return reply;
        }
        String userId = text(request, "userId");
        if (users.containsKey(userId)) {
            return error("-1", "User ID already exists");
        }
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        user.addProperty("password", text(request, "password"));
        user.addProperty("name", text(request, "firstName"));
        user.addProperty("email", text(request, "email"));
        user.addProperty("mobileCode", text(request, "mobileCode"));
        user.addProperty("mobile", text(request, "mobile"));
        user.addProperty("active", false);
        JsonObject held = new JsonObject();
        held.addProperty(text(request, "consumerNum"), "null");
        user.add("consumers", held);
        users.put(userId, user);
        return ok("Registration successful, verify your mobile number");
    }

    /** Sends a new OTP to the user's mobile; resultData is the id to verify it with. */
    private JsonObject sendOtp(JsonObject request) {
        JsonObject user = users.get(text(request, "userId"));
        if (user == null) {
            return error("-1", "Invalid User ID");
        }
        String id = text(request, "uniqueId").isEmpty() ? UUID.randomUUID().toString() : text(request, "uniqueId");
        String otp = String.format("%06d", new java.security.SecureRandom().nextInt(1_000_000));
        otps.put(id, new String[]{user.get("userId").getAsString(), otp});
        send(user.get("mobile").getAsString(), "OTP " + otp);
        JsonObject reply = ok("OTP sent");
        reply.addProperty("resultData", id);
        return reply;
    }

    private JsonObject activateUser(JsonObject request) {
        String[] sent = otps.get(text(request, "uniqueId"));
        if (sent == null || !sent[0].equals(text(request, "userId")) || !sent[1].equals(text(request, "otp"))) {
            return error("8083", "Invalid OTP");
        }
        otps.remove(text(request, "uniqueId"));
        users.get(sent[0]).addProperty("active", true);
        return ok("User Registration is Activated");
    }

    /** Sets the new password once the OTP sent for it is given back. */
    private JsonObject resetPassword(JsonObject request) {
        String[] sent = otps.get(text(request, "uniqueId"));
        if (sent == null || !sent[0].equals(text(request, "userId")) || !sent[1].equals(text(request, "otp"))) {
            return error("8083", "Invalid OTP");
        }
        otps.remove(text(request, "uniqueId"));
        users.get(sent[0]).addProperty("password", text(request, "password"));
        return ok("Password changed successfully");
    }

    /** Sends the user id of the user who holds the consumer and has that email. */
    private JsonObject sendUserId(JsonObject request) {
        for (JsonObject user : users.values()) {
            if (user.getAsJsonObject("consumers").has(text(request, "consumerNo"))
                    && user.get("email").getAsString().equalsIgnoreCase(text(request, "emailId"))) {
                String text = "Your user ID is " + user.get("userId").getAsString();
                send(user.get("mobile").getAsString(), text);
                send(user.get("email").getAsString(), text);
                return ok("User ID sent to your registered mobile number and email");
            }
        }
        return error("-1", "No user found for this consumer number and email");
    }

    /** Mails the user a note that the registration is being verified. */
    private JsonObject validateUser(JsonObject request) {
        JsonObject user = users.get(text(request, "userId"));
        if (user == null) {
            return error("-1", "Invalid User ID");
        }
        send(user.get("email").getAsString(), "Dear " + text(request, "firstName") + ", your registration is being verified");
        return ok("Mail sent");
    }

    private void send(String to, String text) {
        outbox.add(to + ": " + text);
        LOG.info("message to " + to + ": " + text);
    }

    /**
     * The consumer's alert contacts and choices (bill_alert 1 SMS, 2 mail, 3 both; oms_alert 1 on),
     * read with flag 100, or stored from registerBillAlert, which sends them as otp and uniqueId.
     */
    private JsonObject alerts(String task, JsonObject consumer, JsonObject request) {
        JsonObject alerts = consumer.getAsJsonObject("alerts");
        if (task.equals("getCommnPref")) {
            JsonObject reply = error("100", "Communication details");
            reply.addProperty("resultData", alerts.toString());
            return reply;
        }
        alerts.addProperty("mobile", text(request, "mobile"));
        alerts.addProperty("email", text(request, "email"));
        alerts.addProperty("bill_alert", text(request, "otp"));
        alerts.addProperty("oms_alert", text(request, "uniqueId"));
        return ok("Communication details updated");
    }

    private JsonObject changePassword(String caller, JsonObject request) {
        JsonObject user = users.get(caller);
        if (!user.get("password").getAsString().equals(text(request, "oldPassword"))) {
            return error("-1", "Old password is wrong");
        }
        user.addProperty("password", text(request, "newPassword"));
        return ok("Password changed");
    }

    private JsonObject updateProfile(String caller, JsonObject request) {
        JsonObject user = users.get(caller);
        user.addProperty("name", text(request, "firstName"));
        user.addProperty("mobile", text(request, "mobile"));
        user.addProperty("email", text(request, "email"));
        user.addProperty("mobileCode", text(request, "mobileCode"));
        return ok("Profile updated");
    }

    /** Adds a consumer, given with the number of its latest bill, to the user's consumers. */
    private JsonObject addConsumer(String caller, JsonObject request) {
        JsonObject reply = validateConsumer(request);
        if (!text(reply, "wsErrorFlag").equals("0")) {
            return reply;
        }
        JsonObject held = users.get(caller).getAsJsonObject("consumers");
        if (held.has(text(request, "consumerNum"))) {
            return error("-1", "Consumer is already registered");
        }
        String nickName = text(request, "nickName");
        held.addProperty(text(request, "consumerNum"), nickName.isEmpty() ? "null" : nickName);
        return ok("Consumer added");
    }

    /** Removes the comma-separated consumers; the user keeps at least one. */
    private JsonObject removeConsumer(String caller, JsonObject request) {
        JsonObject held = users.get(caller).getAsJsonObject("consumers");
        java.util.List<String> remove = java.util.Arrays.asList(text(request, "consumerList").split(","));
        if (!held.keySet().containsAll(remove) || remove.size() >= held.size()) {
            return error("-1", "These consumers cannot be removed");
        }
        for (String number : remove) {
            held.remove(number);
        }
        return ok("Consumers removed");
    }

    /** The consumer's bills ("myList"), each with what its payments paid. */
    private JsonObject billHistory(JsonObject consumer) {
        JsonArray list = new JsonArray();
        for (JsonElement element : consumer.getAsJsonArray("bills")) {
            JsonObject bill = element.getAsJsonObject();
            java.math.BigDecimal paid = java.math.BigDecimal.ZERO;
            for (JsonElement payment : consumer.getAsJsonArray("payments")) {
                if (text(payment.getAsJsonObject(), "billNumber").equals(text(bill, "billNumber"))) {
                    paid = paid.add(new java.math.BigDecimal(text(payment.getAsJsonObject(), "paidamnt")));
                }
            }
            boolean advance = text(bill, "billType").equals("Advance");
            JsonObject row = new JsonObject();
            row.addProperty("mbcBillNo", text(bill, "billNumber"));
            row.addProperty("billMonth", text(bill, "billMonth"));
            row.addProperty("billTypeCode", text(bill, "billType"));
            row.addProperty("billDate", text(bill, "billDate"));
            row.addProperty("dueDate", text(bill, "dueDate"));
            row.addProperty("billAmnt", text(bill, "amount"));
            row.addProperty("paidAmnt", paid.setScale(2).toPlainString());
            row.addProperty("advanceAmount", advance ? text(bill, "amount") : "0.00");
            row.addProperty("arrearCollected", "0.00");
            row.addProperty("consumerNumber", consumer.get("consumerNumber").getAsString());
            list.add(row);
        }
        if (list.size() == 0) {
            return error("99", "No bills found");
        }
        JsonObject result = new JsonObject();
        result.add("myList", list);
        return success(result);
    }

    /** The user/ tasks about one consumer, which the calling user must hold. */
    private static final Set<String> CONSUMER_TASKS = Set.of("getEnergyMeters", "getMeterRdgs",
            "getPaymentHistory", "getConsumptionHistory", "getUserProfile", "getCashDeposit", "getDues",
            "getCashBacks", "getPendingServices", "getCommnPref", "registerBillAlert", "getBillHistory");

    private JsonObject consumerTask(String task, JsonObject consumer, JsonObject request) {
        switch (task) {
            case "getEnergyMeters":
            case "getMeterRdgs":
                return meters(task, consumer);
            case "getPaymentHistory":
            case "getConsumptionHistory":
                return history(task, consumer);
            case "getCommnPref":
            case "registerBillAlert":
                return alerts(task, consumer, request);
            case "getBillHistory":
                return billHistory(consumer);
            default:
                return profile(task, consumer);
        }
    }

    /** The consumer of the request, if the calling user holds it, else null. */
    JsonObject ownConsumer(String caller, JsonObject request) {
        String number = text(request, "consumerNum");
        return users.get(caller).getAsJsonObject("consumers").has(number) ? consumers.get(number) : null;
    }

    /** The consumer's meters, or the readings of all its meters, as a JSON string in resultData. */
    private JsonObject meters(String task, JsonObject consumer) {
        JsonArray result = new JsonArray();
        for (JsonElement element : consumer.getAsJsonArray("meters")) {
            JsonObject meter = element.getAsJsonObject().deepCopy();
            JsonArray readings = (JsonArray) meter.remove("readings");
            if (task.equals("getEnergyMeters")) {
                result.add(meter);
            } else {
                for (JsonElement reading : readings) {
                    JsonObject row = reading.getAsJsonObject().deepCopy();
                    row.add("meter_unit_id", meter.get("meter_unit_id"));
                    result.add(row);
                }
            }
        }
        if (result.size() == 0) {
            return error("99", "No data found");
        }
        return success(result);
    }

    /** Payments ("lbpc") or the consumption of each bill but advances ("lc"), as a JSON string in resultData. */
    private JsonObject history(String task, JsonObject consumer) {
        JsonArray rows = new JsonArray();
        if (task.equals("getPaymentHistory")) {
            for (JsonElement payment : consumer.getAsJsonArray("payments")) {
                rows.add(payment);
            }
        } else {
            for (JsonElement element : consumer.getAsJsonArray("bills")) {
                JsonObject bill = element.getAsJsonObject();
                if (text(bill, "billType").equals("Advance")) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.add("billmonth", bill.get("billMonth"));
                row.add("billdate", bill.get("billDate"));
                row.add("totalConsumption", bill.get("consumption"));
                rows.add(row);
            }
        }
        if (rows.size() == 0) {
            return error("99", "No data found");
        }
        JsonObject result = new JsonObject();
        result.add(task.equals("getPaymentHistory") ? "lbpc" : "lc", rows);
        return success(result);
    }

    /** The consumer's profile, deposits, dues (its unpaid bills), subsidies or pending services. */
    private JsonObject profile(String task, JsonObject consumer) {
        JsonElement result;
        switch (task) {
            case "getUserProfile":
                result = consumer.get("profile");
                break;
            case "getCashDeposit":
                result = consumer.get("deposits");
                break;
            case "getCashBacks":
                result = consumer.get("cashbacks");
                break;
            case "getPendingServices":
                result = consumer.get("pendingServices");
                break;
            default:
                result = dues(consumer);
        }
        if (result.isJsonArray() && result.getAsJsonArray().size() == 0) {
            return error("99", "No data found");
        }
        return success(result);
    }

    /** The "Regular" dues (bills, not advances, that no payment names) and their "Total", in whole rupees. */
    static JsonArray dues(JsonObject consumer) {
        java.math.BigDecimal total = java.math.BigDecimal.ZERO;
        int count = 0;
        for (JsonObject bill : unpaidBills(consumer)) {
            total = total.add(new java.math.BigDecimal(bill.get("amount").getAsString()));
            count++;
        }
        String amount = total.setScale(0, java.math.RoundingMode.HALF_UP).toPlainString();
        JsonArray rows = new JsonArray();
        for (String category : new String[]{"Regular", "Total"}) {
            JsonObject row = new JsonObject();
            row.addProperty("category", category);
            row.addProperty("no_of_bills", count);
            row.addProperty("original_bill_amt", amount);
            row.addProperty("outstanding_bill_amt", amount);
            row.addProperty("total_no_of_bills", count);
            rows.add(row);
        }
        return rows;
    }

    static java.util.List<JsonObject> unpaidBills(JsonObject consumer) {
        java.util.Set<String> paid = new java.util.HashSet<>();
        for (JsonElement payment : consumer.getAsJsonArray("payments")) {
            paid.add(text(payment.getAsJsonObject(), "billNumber"));
        }
        java.util.List<JsonObject> unpaid = new java.util.ArrayList<>();
        for (JsonElement bill : consumer.getAsJsonArray("bills")) {
            if (!paid.contains(text(bill.getAsJsonObject(), "billNumber")) && !text(bill.getAsJsonObject(), "billType").equals("Advance")) {
                unpaid.add(bill.getAsJsonObject());
            }
        }
        return unpaid;
    }

    static String text(JsonObject request, String key) {
        return request.has(key) && !request.get(key).isJsonNull() ? request.get(key).getAsString() : "";
    }

    /** Success with the result as a JSON string in resultData, the form the screens parse. */
    static JsonObject success(JsonElement result) {
        JsonObject reply = ok("Success");
        reply.addProperty("resultData", result.toString());
        return reply;
    }

    static JsonObject ok(String message) {
        return error("0", message);
    }

    static JsonObject error(String flag, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("wsErrorFlag", flag);
        reply.addProperty("wsDisplayMessage", message);
        return reply;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server alone: java backend.BackendServer [port]. */
    public static void main(String[] args) throws IOException {
        System.out.println(new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8085));
    }
}
