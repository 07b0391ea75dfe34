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
 * It also stands in for the payment gateway (gateway/pay, gateway/return): see {@link #pay}.
 */
public final class BackendServer {
    static final Logger LOG = Logger.getLogger("backend");
    /** How long a device stays trusted after it proved itself (sign-in attestation or quick-pay OTP). */
    static final long SIX_DAYS = 6 * 24 * 3600_000L;

    final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    final Map<String, JsonObject> consumers = new ConcurrentHashMap<>();
    /** Issued token to the user id it was issued for. */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The signature last issued to a user or device, which its attestation must carry as nonce. */
    final Map<String, String> signatures = new ConcurrentHashMap<>();
    /** "user:device" to when that device last signed the user in with a valid attestation. */
    final Map<String, Long> trustedDevices = new ConcurrentHashMap<>();
    /** Issued quick-pay token to the mobile it was issued for. */
    final Map<String, String> quickTokens = new ConcurrentHashMap<>();
    /** "device:mobile" to when the device last proved the mobile with an OTP. */
    final Map<String, Long> quickAccess = new ConcurrentHashMap<>();
    /** OTP request id to {owner (user id or "device:mobile"), otp, mobile}. */
    final Map<String, String[]> otps = new ConcurrentHashMap<>();
    /** Payment attempts made at the gateway, oldest first. */
    final java.util.List<JsonObject> transactions = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The form of each attempt whose payer has not yet gone on to the return URL, by transaction id. */
    final Map<String, String> pending = new ConcurrentHashMap<>();
    /** Set only by a test: the gateway then answers paid instead of failed. */
    public volatile boolean answerPaid;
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
        if (area.equals("gateway")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String page = task.equals("pay") ? pay(form) : complete(form);
            reply(exchange, 200, "text/html", ("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String caller = null;
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (!area.equals("auth")) {
            Map<String, String> issued = area.equals("quick") ? quickTokens : tokens;
            caller = header == null || !header.startsWith("Bearer ") ? null : issued.get(header.substring(7));
            if (caller == null) {
                reply(exchange, 401, error("75", "Unauthorized Request"));
                return;
            }
        }
        LOG.info(area + "/" + task + " " + request);
        if ((area + "/" + task).equals("user/logout")) {
            tokens.remove(header.substring(7)); // the token this request presented
        }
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
                return users.containsKey(text(request, "userId")) ? signature(text(request, "userId")) : error("-1", "Invalid User ID");
            case "auth/getQuickSig":
                return signature(text(request, "userId"));
            case "auth/validateQuickUser":
                return validateQuickUser(request);
            case "quick/findConsumers":
                return findConsumers(caller);
            case "quick/getProfile":
            case "quick/getOpenBills":
                JsonObject consumer = consumers.get(text(request, "consumerNum"));
                if (consumer == null) {
                    return error("-1", "Invalid Consumer Number");
                }
                return task.equals("getProfile") ? success(consumer.get("profile")) : openBills(consumer);
            case "user/txnHistory":
                return txnHistory(caller, request);
            case "user/getTxnReceipt":
                return receipt(caller, request);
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
                return ok("Logged out");
            default:
                return error("-1", "Service " + task + " is not available");
        }
    }

    /** A signature for the user or device, to be attested by the device and sent back with signin or validateQuickUser. */
    private JsonObject signature(String userId) {
        JsonObject reply = ok("Signature issued");
        signatures.put(userId, Base64.getEncoder().encodeToString((userId + ":" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8)));
        reply.addProperty("resultData", signatures.get(userId));
        return reply;
    }

    /** Whether the statement is an attestation (JWS) whose nonce is the signature last issued to the owner. */
    private boolean attested(String owner, String statement) {
        String[] parts = statement.split("\\.");
        try {
            JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            return signatures.containsKey(owner) && java.util.Arrays.equals(Base64.getDecoder().decode(text(payload, "nonce")),
                    Base64.getDecoder().decode(signatures.get(owner)));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private JsonObject signin(JsonObject request) {
        JsonObject user = users.get(text(request, "username"));
        if (user == null || !user.get("password").getAsString().equals(text(request, "password"))) {
            return error("8001", "Invalid User ID or Password");
        }
        if (!user.get("active").getAsBoolean()) {
            return error("8111", "User is not activated");
        }
        // A device that signed the user in within six days may send "0"; any other needs a fresh attestation.
        String device = text(request, "username") + ":" + text(request, "deviceInfo");
        if (text(request, "statement").equals("0")) {
            if (System.currentTimeMillis() - trustedDevices.getOrDefault(device, 0L) > SIX_DAYS) {
                return error("8004", "Device verification required");
            }
        } else if (!attested(text(request, "username"), text(request, "statement"))) {
            return error("8005", "Device verification failed");
        }
        trustedDevices.put(device, System.currentTimeMillis());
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

    /**
     * Sends a new OTP to the user's mobile, or again to whom the OTP of uniqueId went; resultData
     * is the id to verify it with.
     */
    private JsonObject sendOtp(JsonObject request) {
        String[] earlier = otps.get(text(request, "uniqueId"));
        JsonObject user = users.get(text(request, "userId"));
        if (earlier == null && user == null) {
            return error("-1", "Invalid User ID");
        }
        String id = text(request, "uniqueId").isEmpty() ? UUID.randomUUID().toString() : text(request, "uniqueId");
        JsonObject reply = ok("OTP sent");
        reply.addProperty("resultData", earlier != null ? newOtp(id, earlier[0], earlier[2])
                : newOtp(id, user.get("userId").getAsString(), user.get("mobile").getAsString()));
        return reply;
    }

    private String newOtp(String id, String owner, String mobile) {
        String otp = String.format("%06d", new java.security.SecureRandom().nextInt(1_000_000));
        otps.put(id, new String[]{owner, otp, mobile});
        send(mobile, "OTP " + otp);
        return id;
    }

    /**
     * Quick pay's check of a device (userId) and mobile: a device that proved the mobile with an
     * OTP in the last six days gets a token at once; else an OTP goes to the mobile (8080, its id
     * in resultData), and that OTP given back with the device's attestation (nickName) earns the token.
     */
    private JsonObject validateQuickUser(JsonObject request) {
        String mobile = text(request, "mobile");
        String owner = text(request, "userId") + ":" + mobile;
        if (!mobile.matches("[1-9][0-9]{9}")) {
            return error("-1", "Invalid Mobile Number");
        }
        if (request.has("otp")) {
            if (!otpGiven(request, owner)) {
                return error("8083", "Invalid OTP");
            }
            if (!attested(text(request, "userId"), text(request, "nickName"))) {
                return error("8004", "Device verification required");
            }
            otps.remove(text(request, "uniqueId"));
            quickAccess.put(owner, System.currentTimeMillis());
        } else if (System.currentTimeMillis() - quickAccess.getOrDefault(owner, 0L) > SIX_DAYS) {
            JsonObject reply = error("8080", "OTP sent to " + mobile);
            reply.addProperty("resultData", newOtp(UUID.randomUUID().toString(), owner, mobile));
            return reply;
        }
        String token = UUID.randomUUID().toString();
        quickTokens.put(token, mobile);
        JsonObject reply = ok("Mobile number verified");
        reply.addProperty("token", token);
        return reply;
    }

    /** The consumers whose mobile is the one the quick-pay token was issued for. */
    private JsonObject findConsumers(String mobile) {
        JsonArray found = new JsonArray();
        for (JsonObject consumer : consumers.values()) {
            if (text(consumer, "mobile").equals(mobile)) {
                JsonObject row = new JsonObject();
                row.add("consumerNumber", consumer.get("consumerNumber"));
                row.add("emailId", consumer.get("email"));
                row.add("firstName", consumer.get("name"));
                row.add("mobileNumber", consumer.get("mobile"));
                boolean registered = users.values().stream().anyMatch(u -> u.getAsJsonObject("consumers").has(text(consumer, "consumerNumber")));
                row.addProperty("regType", registered ? "R" : "N");
                found.add(row);
            }
        }
        if (found.size() == 0) {
            return error("-1", "No consumer found for this mobile number");
        }
        JsonObject result = new JsonObject();
        result.add("consumerPayByMobileHistoryList", found);
        return success(result);
    }

    /** The consumer's bills with something left to pay ("myList"), else -1; both name consumerNum. */
    private JsonObject openBills(JsonObject consumer) {
        JsonArray list = new JsonArray();
        for (JsonObject bill : unpaidBills(consumer)) {
            JsonObject row = new JsonObject();
            row.add("mbcBillNo", bill.get("billNumber"));
            row.add("billTypeCode", bill.get("billType"));
            row.add("billTypeGroupCode", bill.get("billTypeGroupCode"));
            row.add("statusFlag", bill.get("statusFlag"));
            row.add("billDate", bill.get("billDate"));
            if (bill.has("dcDate")) { // a bill may have no disconnection date
                row.add("dcDate", bill.get("dcDate"));
            }
            row.add("billAmnt", bill.get("amount"));
            row.addProperty("paidAmnt", paid(consumer, text(bill, "billNumber")).toPlainString());
            list.add(row);
        }
        JsonObject result = new JsonObject();
        result.add("myList", list);
        JsonObject reply = list.size() == 0 ? error("-1", "No bills due") : success(result);
        reply.add("consumerNum", consumer.get("consumerNumber"));
        return reply;
    }

    /**
     * The payment gateway stand-in (a billing service, not rebuilt): records the form's attempt as
     * one Initiated transaction per consumer. Returns the gateway's page, whose form takes the payer
     * on to the return URL (see {@link #complete}); a payer who leaves before that leaves it pending.
     */
    String pay(String form) {
        Map<String, String> fields = fields(form);
        String txnId = "T" + (100001 + transactions.size());
        for (int i = 0; fields.containsKey("ebillsList[" + i + "].consumerNumber"); i++) {
            String prefix = "ebillsList[" + i + "]";
            java.math.BigDecimal amount = new java.math.BigDecimal(fields.getOrDefault(prefix + ".total", "0"));
            for (int j = 0; fields.containsKey(prefix + ".lbills[" + j + "].mbcBillNo"); j++) {
                amount = amount.add(new java.math.BigDecimal(fields.get(prefix + ".lbills[" + j + "].amtToPay")));
            }
            JsonObject txn = new JsonObject();
            txn.addProperty("webTxnId", txnId);
            txn.addProperty("userId", fields.get("userId"));
            txn.addProperty("consumerNumber", fields.get(prefix + ".consumerNumber"));
            txn.addProperty("receiptNo", "");
            txn.addProperty("txnAmt", amount.setScale(2).toPlainString());
            txn.addProperty("billAmt", amount.setScale(2).toPlainString());
            txn.addProperty("pgServCharge", "0.00");
            txn.addProperty("txnDate", String.valueOf(System.currentTimeMillis()));
            txn.addProperty("txnStatus", "Initiated");
            txn.addProperty("txnType", "NB");
            txn.addProperty("merchantCode", "KSE_BOARD");
            transactions.add(txn);
        }
        pending.put(txnId, form);
        return "Transaction " + txnId + " Initiated <form method=\"post\" action=\"return\">"
                + "<input type=\"hidden\" name=\"txnId\" value=\"" + txnId + "\"><input type=\"submit\" value=\"Return to the app\"></form>";
    }

    /**
     * The payer went on to the return URL with the attempt's txnId: it is answered Failed, or
     * Success when a test set {@link #answerPaid}, which adds a payment to each bill it names.
     */
    String complete(String form) {
        String txnId = fields(form).getOrDefault("txnId", "");
        String attempt = pending.remove(txnId);
        if (attempt == null) {
            return "No payment is pending";
        }
        Map<String, String> fields = fields(attempt);
        String status = answerPaid ? "Success" : "Failed";
        for (int i = 0; fields.containsKey("ebillsList[" + i + "].consumerNumber"); i++) {
            String prefix = "ebillsList[" + i + "]";
            String number = fields.get(prefix + ".consumerNumber");
            String receipt = answerPaid ? "R-" + txnId + "-" + i : "";
            for (JsonObject txn : transactions) {
                if (text(txn, "webTxnId").equals(txnId) && text(txn, "consumerNumber").equals(number)) {
                    txn.addProperty("txnStatus", status);
                    txn.addProperty("receiptNo", receipt);
                }
            }
            for (int j = 0; answerPaid && fields.containsKey(prefix + ".lbills[" + j + "].mbcBillNo"); j++) {
                JsonObject payment = new JsonObject();
                payment.addProperty("receiptno", receipt);
                payment.addProperty("paidamnt", new java.math.BigDecimal(fields.get(prefix + ".lbills[" + j + "].amtToPay")).setScale(2).toPlainString());
                payment.addProperty("paymentdate", java.time.LocalDate.now().toString());
                payment.addProperty("mopdescr", "Online");
                payment.addProperty("billNumber", fields.get(prefix + ".lbills[" + j + "].mbcBillNo"));
                consumers.get(number).getAsJsonArray("payments").add(payment);
            }
        }
        return "Transaction " + txnId + " " + status;
    }

    /** The fields of a posted form. */
    private static Map<String, String> fields(String form) {
        Map<String, String> fields = new java.util.HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.contains("=")) {
                fields.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        return fields;
    }

    /** The user's transactions of the last `month` months ("txnHistoryList"), else 99. */
    private JsonObject txnHistory(String caller, JsonObject request) {
        long since = java.time.ZonedDateTime.now().minusMonths(request.get("month").getAsLong()).toInstant().toEpochMilli();
        JsonArray list = new JsonArray();
        for (JsonObject txn : transactions) {
            if (caller.equals(text(txn, "userId")) && Long.parseLong(text(txn, "txnDate")) >= since) {
                list.add(txn);
            }
        }
        if (list.size() == 0) {
            return error("99", "No transactions found");
        }
        JsonObject result = new JsonObject();
        result.add("txnHistoryList", list);
        return success(result);
    }

    /** The receipt of the user's successful transaction webTranxId, a Base64 PDF, else 99. */
    private JsonObject receipt(String caller, JsonObject request) {
        for (JsonObject txn : transactions) {
            if (caller.equals(text(txn, "userId")) && text(txn, "webTxnId").equals(text(request, "webTranxId"))
                    && text(txn, "txnStatus").equals("Success")) {
                JsonObject reply = ok("Receipt");
                reply.addProperty("resultData", pdf("Payment receipt " + text(txn, "receiptNo"),
                        "Transaction " + text(txn, "webTxnId"), "Consumer " + text(txn, "consumerNumber"),
                        "Amount paid Rs. " + text(txn, "txnAmt")));
                return reply;
            }
        }
        return error("99", "Receipt not available");
    }

    /** The consumer's bill billNum as a Base64 PDF, else 99. */
    private JsonObject bill(JsonObject consumer, JsonObject request) {
        for (JsonElement element : consumer.getAsJsonArray("bills")) {
            JsonObject bill = element.getAsJsonObject();
            if (text(bill, "billNumber").equals(text(request, "billNum"))) {
                JsonObject reply = ok("Bill");
                reply.addProperty("resultData", pdf("Bill " + text(bill, "billNumber"),
                        "Consumer " + text(consumer, "consumerNumber") + " " + text(consumer, "name"),
                        "Bill date " + text(bill, "billDate") + ", due " + text(bill, "dueDate"),
                        "Consumption " + text(bill, "consumption") + " units", "Amount Rs. " + text(bill, "amount")));
                return reply;
            }
        }
        return error("99", "Bill not available");
    }

    /** A one-page PDF of the lines, Base64-encoded. */
    static String pdf(String... lines) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        com.lowagie.text.Document document = new com.lowagie.text.Document();
        com.lowagie.text.pdf.PdfWriter.getInstance(document, out);
        document.open();
        for (String line : lines) {
            document.add(new com.lowagie.text.Paragraph(line));
        }
        document.close();
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** Whether the request's otp is the one last sent under its uniqueId for the owner. */
    private boolean otpGiven(JsonObject request, String owner) {
        String[] sent = otps.get(text(request, "uniqueId"));
        return sent != null && sent[0].equals(owner) && sent[1].equals(text(request, "otp"));
    }

    private JsonObject activateUser(JsonObject request) {
        if (!otpGiven(request, text(request, "userId"))) {
            return error("8083", "Invalid OTP");
        }
        otps.remove(text(request, "uniqueId"));
        users.get(text(request, "userId")).addProperty("active", true);
        return ok("User Registration is Activated");
    }

    /** Sets the new password once the OTP sent for it is given back. */
    private JsonObject resetPassword(JsonObject request) {
        if (!otpGiven(request, text(request, "userId"))) {
            return error("8083", "Invalid OTP");
        }
        otps.remove(text(request, "uniqueId"));
        users.get(text(request, "userId")).addProperty("password", text(request, "password"));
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
            java.math.BigDecimal paid = paid(consumer, text(bill, "billNumber"));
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
            "getCashBacks", "getPendingServices", "getCommnPref", "registerBillAlert", "getBillHistory",
            "getDueBills", "getConsumerBill");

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
            case "getDueBills":
                return openBills(consumer);
            case "getConsumerBill":
                return bill(consumer, request);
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
        // No deposits is an empty list, after which the app asks for the dues; the other tabs take 99.
        if (result.isJsonArray() && result.getAsJsonArray().size() == 0 && !task.equals("getCashDeposit")) {
            return error("99", "No data found");
        }
        return success(result);
    }

    /** The "Regular" dues (what is left to pay of the bills that are not advances) and their "Total", in whole rupees. */
    static JsonArray dues(JsonObject consumer) {
        java.math.BigDecimal total = java.math.BigDecimal.ZERO;
        int count = 0;
        for (JsonObject bill : unpaidBills(consumer)) {
            total = total.add(new java.math.BigDecimal(bill.get("amount").getAsString())).subtract(paid(consumer, text(bill, "billNumber")));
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

    /** The bills, not advances, of which something is left to pay. */
    static java.util.List<JsonObject> unpaidBills(JsonObject consumer) {
        java.util.List<JsonObject> unpaid = new java.util.ArrayList<>();
        for (JsonElement element : consumer.getAsJsonArray("bills")) {
            JsonObject bill = element.getAsJsonObject();
            if (!text(bill, "billType").equals("Advance")
                    && new java.math.BigDecimal(text(bill, "amount")).compareTo(paid(consumer, text(bill, "billNumber"))) > 0) {
                unpaid.add(bill);
            }
        }
        return unpaid;
    }

    /** What the consumer's payments paid of the bill. */
    static java.math.BigDecimal paid(JsonObject consumer, String billNumber) {
        java.math.BigDecimal paid = new java.math.BigDecimal("0.00");
        for (JsonElement payment : consumer.getAsJsonArray("payments")) {
            if (text(payment.getAsJsonObject(), "billNumber").equals(billNumber)) {
                paid = paid.add(new java.math.BigDecimal(text(payment.getAsJsonObject(), "paidamnt")));
            }
        }
        return paid;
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
        reply(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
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
