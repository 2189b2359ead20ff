// Stands in for BankID (Sweden's identity service, whose pages and servers can't be had here): the
// page on which a person identifies for the registration wizard's bank_id step. The wizard's server
// (AccountEndpoints) opens an identification for the user and gives its page as the step's action;
// on the page the person enters their personal identity number. A valid number (YYMMDD-NNNN or
// YYYYMMDD-NNNN, its last digit the Luhn check digit) identifies them: the step is answered with it
// and the browser goes back to the app's return URL with status=success; any other is refused, back
// to the return URL with status=error and the message why. Either way with a message the app shows.
package backend;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class BankId {

    /** The country whose people identify with BankID. */
    static final String COUNTRY = "SE";

    /** The app's link that BankID's page returns to (Routes.bankIdReturn). */
    private static final String RETURN_URL = "syvafen://bank_id_return";

    private BankId() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();
        server.route("GET", "/bank_id/identify", request -> BackendServer.Reply.html(
                "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>BankID</title></head>\n<body><h1>BankID</h1>\n"
                + "<form method=\"post\" action=\"/bank_id/identify\">\n"
                + "<input type=\"hidden\" name=\"order_ref\" value=\"" + escape(request.query("order_ref")) + "\">\n"
                + "<input type=\"hidden\" name=\"return_url\" value=\"" + escape(request.query("return_url")) + "\">\n"
                + "<label>Personal identity number <input name=\"personal_number\"></label>\n"
                + "<button type=\"submit\">Identify</button></form></body></html>\n"));
        server.route("POST", "/bank_id/identify", request -> {
            JsonObject order = state.find("bank_id_orders", Long.parseLong(request.form("order_ref")));
            if (order == null) return BackendServer.Reply.error(404, "not_found", "No such identification.");
            String number = request.form("personal_number") == null ? "" : request.form("personal_number").trim();
            String back;
            if (valid(number)) {
                JsonObject answer = new JsonObject();
                answer.addProperty("personal_number", number);
                JsonObject user = state.get("users", order.get("user_id").getAsLong());
                if (!user.has("profile_wizard")) user.add("profile_wizard", new JsonObject());
                user.getAsJsonObject("profile_wizard").add("bank_id", answer);
                back = "status=success&message=" + encode("You are identified with BankID.");
            } else {
                back = "status=error&message=" + encode("BankID could not identify you: check your personal identity number.");
            }
            return new BackendServer.Reply(302, "text/html; charset=utf-8", new byte[0])
                    .header("Location", request.form("return_url") + "?" + back);
        });
    }

    /** The page of a new identification of the user, which returns to the app's link. */
    static String identification(BackendState state, Request request, JsonObject user) {
        JsonObject order = new JsonObject();
        order.addProperty("user_id", user.get("id").getAsLong());
        state.insert("bank_id_orders", order);
        return request.baseUrl() + "/bank_id/identify?order_ref=" + order.get("id").getAsLong() + "&return_url=" + encode(RETURN_URL);
    }

    /** A Swedish personal identity number: a date of birth, three digits and a Luhn check digit. */
    private static boolean valid(String number) {
        String digits = number.matches("(\\d{2})?\\d{6}[-+]?\\d{4}") ? number.replaceAll("[-+]", "") : "";
        if (digits.length() == 12) digits = digits.substring(2);
        if (digits.length() != 10) return false;
        int sum = 0;
        for (int i = 0; i < 10; i++) {
            int product = (digits.charAt(i) - '0') * (i % 2 == 0 ? 2 : 1);
            sum += product > 9 ? product - 9 : product;
        }
        return sum % 10 == 0;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
