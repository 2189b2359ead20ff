// Part of the backend stand-in (see BackendServer): the communication and support endpoints and
// push: the messages of a rental or match (MessageRepository, MessengerRepository), the
// help pages (presentation.help.HelpRepository; its roadside assistance request is RentalEndpoints'), the customer
// support channels (CustomerSupportRepository), server-driven pages opened on a cobalt:// URL
// (CobaltBrowserRepository: data.json "cobalt_pages", keyed by host + path), the one-time token of
// the web pages (ProfileRepository profile/tott) and the push delivery receipt
// (PushNotificationRepository). Pages are SectionList JSON; what a request writes is kept in the
// state (collections "messages", "one_time_tokens", "push_deliveries").
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;

import static backend.BackendState.str;

final class CommunicationEndpoints {

    /** The contact pages of the help home, by the identifier HelpContactViewModel asks for. */
    static final String[][] CONTACTS = {
            // identifier, title, text, call button
            {"contact_getaround", "Contact us", "Our team answers every day from 8am to 8pm.", "Call us"},
            {"contact_driver", "Contact the driver", "Call or write to the driver of this rental.", "Call the driver"},
            {"contact_owner", "Contact the owner", "Call or write to the owner of this car.", "Call the owner"},
            {"contact_roadside_assistance", "Roadside assistance", "Breakdown, accident or flat tyre: assistance comes to you.", "Call roadside assistance"},
    };

    private CommunicationEndpoints() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();

        // MessageRepository: the messages of a rental (GenericItem rows) and a message posted to a
        // rental or a match (form fields messageable_class, messageable_id, message[text]).
        server.api("GET", "dashboard/rentals/{id}/messages", request -> {
            request.requireUser();
            JsonArray rows = new JsonArray();
            for (JsonObject message : thread(state, "Rental", request.longParam("id"))) {
                JsonObject row = new JsonObject();
                row.add("title", message.get("sender_name"));
                row.add("subtitle", message.get("text"));
                row.addProperty("detail", sentAt(state, message));
                rows.add(row);
            }
            JsonObject wrapper = new JsonObject();
            wrapper.add("messages", rows);
            return wrapper;
        });
        server.api("POST", "messages", request -> {
            JsonObject user = request.requireUser();
            String type = request.form("messageable_class");
            String id = request.form("messageable_id");
            if (type == null || id == null) return BackendServer.Reply.error(422, "invalid", "No conversation given.");
            return post(state, user, type, Long.parseLong(id), request.form("message[text]"));
        });

        // MessengerRepository: a conversation as a SectionList of "message" items, and a message
        // posted to it ({type} is the messenger type, e.g. rental or match_driver).
        server.api("GET", "messages/{type}/{id}", request -> {
            JsonObject user = request.requireUser();
            String type = request.param("type");
            long id = request.longParam("id");
            JsonArray items = new JsonArray();
            for (JsonObject message : thread(state, type, id)) {
                JsonObject item = item("message", "message_" + message.get("id").getAsLong());
                item.add("title", message.get("sender_name"));
                item.add("text", message.get("text"));
                item.addProperty("sent_at", sentAt(state, message));
                item.addProperty("user_is_sender", message.get("sender_id").getAsLong() == user.get("id").getAsLong());
                items.add(item);
            }
            JsonObject page = new JsonObject();
            page.addProperty("title", "Messages");
            JsonArray sections = new JsonArray();
            sections.add(section("messages", items));
            page.add("sections", sections);
            return page;
        });
        server.api("POST", "messages/{type}/{id}", request -> {
            JsonObject user = request.requireUser();
            return post(state, user, request.param("type"), request.longParam("id"), request.form("message[text]"));
        });

        // HelpRepository: the help home (the rental's contacts only with a rental, the user's other party
        // only: its owner for its driver, its driver for its owner) and its contact pages.
        server.api("GET", "help", request -> {
            JsonArray topics = new JsonArray();
            JsonObject rental = request.query("rental_id") == null ? null : state.find("rentals", Long.parseLong(request.query("rental_id")));
            JsonObject user = request.user();
            boolean owner = rental != null && user != null && rental.get("owner_id").equals(user.get("id"));
            for (String[] contact : CONTACTS) {
                if (!contact[0].equals("contact_getaround") && request.query("rental_id") == null) continue;
                if (contact[0].equals(owner ? "contact_owner" : "contact_driver")) continue;
                JsonObject basic = item("basic", contact[0]);
                basic.addProperty("title", contact[1]);
                topics.add(basic);
            }
            JsonObject article = item("basic", "how_to_book");
            article.addProperty("title", "How do I book a car?");
            article.addProperty("url", request.baseUrl() + "/help/articles/how_to_book");
            // An article that is a server-driven page of the app (CobaltBrowserActivity).
            JsonObject safety = item("basic", "driving_safely");
            safety.addProperty("title", "Driving safely");
            safety.addProperty("url", "cobalt://pages/safety");
            JsonArray articles = new JsonArray();
            articles.add(article);
            articles.add(safety);
            JsonArray sections = new JsonArray();
            sections.add(section("articles", articles));
            sections.add(section("contact", topics));
            JsonObject page = new JsonObject();
            page.addProperty("title", "Help");
            page.add("sections", sections);
            JsonObject meta = new JsonObject();
            if (request.query("help_source") != null) meta.addProperty("help_source", request.query("help_source"));
            page.add("meta", meta);
            return page;
        });
        for (String[] contact : CONTACTS) {
            server.api("GET", "help/" + contact[0], request -> contactPage(contact));
        }
        // CustomerSupportRepository: the ways to reach customer support.
        server.api("GET", "customer_support/channels", request -> {
            JsonArray items = new JsonArray();
            String[][] channels = {{"help", "Help centre", request.baseUrl() + "/help"}, {"phone", "Call us", "tel:+33100000000"},
                    {"contact", "Write to us", "mailto:support@carshare.example"}};
            for (String[] channel : channels) {
                JsonObject basic = item("basic", channel[0]);
                basic.addProperty("title", channel[1]);
                basic.addProperty("url", channel[2]);
                items.add(basic);
            }
            JsonArray sections = new JsonArray();
            sections.add(section("channels", items));
            JsonObject page = new JsonObject();
            page.addProperty("title", "Customer support");
            page.add("sections", sections);
            return page;
        });

        // ProfileRepository.getOneTimeToken: a token the web pages take once instead of the session.
        server.api("GET", "profile/tott", request -> {
            JsonObject user = request.requireUser();
            JsonObject token = new JsonObject();
            token.addProperty("tott", UUID.randomUUID().toString());
            token.add("user_id", user.get("id"));
            state.insert("one_time_tokens", token);
            JsonObject reply = new JsonObject();
            reply.add("tott", token.get("tott"));
            return reply;
        });

        // PushNotificationRepository.patchDeliver: the delivery receipt of a push message.
        server.api("PATCH", "push_notifications/{token}/deliver", request -> {
            JsonObject delivery = new JsonObject();
            delivery.addProperty("token", request.param("token"));
            state.insert("push_deliveries", delivery);
            return null;
        });

        // CobaltBrowserRepository: a server-driven page asked by host + path (cobalt://host/path),
        // one row per page of data.json's "cobalt_pages" (a path under the API has no catch-all).
        JsonObject pages = state.object("cobalt_pages");
        if (pages != null) {
            for (String page : pages.keySet()) {
                server.api("GET", page, request -> pages.get(page));
            }
        }
    }

    private static List<JsonObject> thread(BackendState state, String type, long id) {
        return state.where("messages", message -> type.equalsIgnoreCase(str(message, "messageable_type"))
                && message.get("messageable_id").getAsLong() == id);
    }

    /** When a message was sent, as the other pages show times ("Fri 18 Dec at 07:40"). */
    private static String sentAt(BackendState state, JsonObject message) {
        return RentalEndpoints.display(state, OffsetDateTime.parse(str(message, "sent_at")));
    }

    static Object post(BackendState state, JsonObject user, String type, long id, String text) {
        if (text == null || text.isBlank()) {
            return BackendServer.Reply.error(422, "blank", "Message can't be blank.", "text");
        }
        JsonObject message = new JsonObject();
        message.addProperty("messageable_type", type);
        message.addProperty("messageable_id", id);
        message.add("sender_id", user.get("id"));
        message.addProperty("sender_name", str(user, "first_name"));
        message.addProperty("text", text);
        message.addProperty("sent_at", OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        state.insert("messages", message);
        return null;
    }

    private static JsonObject contactPage(String[] contact) {
        JsonArray items = new JsonArray();
        JsonObject text = item("text", "contact_text");
        text.addProperty("text", contact[2]);
        items.add(text);
        boolean roadside = contact[0].equals("contact_roadside_assistance");
        if (roadside) {
            JsonObject safe = item("checkbox", "safe_place");
            safe.addProperty("text", "I am in a safe place");
            safe.addProperty("checked", false);
            items.add(safe);
        }
        JsonArray sections = new JsonArray();
        sections.add(section("contact", items));
        JsonArray footer = new JsonArray();
        JsonObject call = item("button_primary", "sticky_footer_call_button");
        call.addProperty("title", contact[3]);
        call.addProperty("enabled", !roadside);
        call.addProperty("url", "tel:+33100000000");
        footer.add(call);
        JsonObject page = new JsonObject();
        page.addProperty("title", contact[1]);
        page.add("sections", sections);
        page.add("sticky_footer_section", section("footer", footer));
        return page;
    }

    /** An item shown in every state: no "states" (Section shows an item with states only in one of them). */
    private static JsonObject item(String type, String identifier) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("identifier", identifier);
        return item;
    }

    private static JsonObject section(String identifier, JsonArray items) {
        JsonObject section = new JsonObject();
        section.addProperty("identifier", identifier);
        section.add("items", items);
        return section;
    }
}
