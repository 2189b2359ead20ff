// Part of the backend stand-in (see BackendServer): the driver's payment cards, from
// CreditCardRepository: the billing key the card form starts with, the cards list, a card saved from a
// card authentication's payment method, and a card deleted. Saving needs the payment method id the
// billing stand-in gives for a card it accepted; without one the card is refused (card_declined).
// CreditCard JSON follows the app's CreditCard model.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import static backend.BackendState.bool;
import static backend.BackendState.str;

final class CardEndpoints {

    private CardEndpoints() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();

        server.api("GET", "credit_cards/stripe_publishable_key", request -> {
            request.requireUser();
            JsonObject response = new JsonObject();
            response.addProperty("stripe_publishable_key", state.setting("stripe_publishable_key"));
            return response;
        });

        server.api("GET", "credit_cards", request -> {
            JsonObject user = request.requireUser();
            JsonArray cards = new JsonArray();
            for (JsonObject card : cardsOf(state, user)) cards.add(BackendState.without(card, "user_id"));
            JsonObject response = new JsonObject();
            response.add("credit_cards", cards);
            return response;
        });

        server.api("POST", "credit_cards", request -> save(state, request, request.form("stripe_payment_method_id")));
        server.api("PATCH", "credit_cards/payments/{paymentId}/confirm",
                request -> save(state, request, request.form("stripe_payment_method_id")));

        server.api("DELETE", "credit_cards/{id}", request -> {
            JsonObject user = request.requireUser();
            JsonObject card = state.get("credit_cards", request.longParam("id"));
            if (card.get("user_id").getAsLong() != user.get("id").getAsLong()) {
                return BackendServer.Reply.error(404, "not_found", "No such card.");
            }
            state.remove("credit_cards", card.get("id").getAsLong());
            // The first remaining card becomes the default one.
            List<JsonObject> rest = cardsOf(state, user);
            if (!rest.isEmpty() && rest.stream().noneMatch(c -> bool(c, "is_default"))) {
                rest.get(0).addProperty("is_default", true);
            }
            return BackendServer.Reply.noContent();
        });
    }

    private static List<JsonObject> cardsOf(BackendState state, JsonObject user) {
        long userId = user.get("id").getAsLong();
        return state.where("credit_cards", card -> card.get("user_id").getAsLong() == userId);
    }

    private static Object save(BackendState state, Request request, String paymentMethodId) {
        JsonObject user = request.requireUser();
        if (paymentMethodId == null || paymentMethodId.isEmpty()) {
            return BackendServer.Reply.error(422, "card_declined", "Your card was declined.");
        }
        JsonObject card = new JsonObject();
        card.add("user_id", user.get("id"));
        card.addProperty("brand", "visa");
        card.addProperty("title", "Card •••• " + paymentMethodId.substring(Math.max(0, paymentMethodId.length() - 4)));
        card.addProperty("holder_name", str(user, "first_name") + " " + str(user, "last_name"));
        card.addProperty("is_expired", false);
        card.addProperty("is_default", cardsOf(state, user).isEmpty());
        card.addProperty("payment_method_id", paymentMethodId);
        card.addProperty("card_funding", "credit");
        state.insert("credit_cards", card);
        JsonObject response = new JsonObject();
        response.add("id", card.get("id"));
        return response;
    }
}
