// Part of the backend stand-in (see BackendServer): what an owner's start loads, the cars tab
// (CarDashboardRepository GET dashboard/cars, a GenericResponse whose rows are basic_subtitled items
// linking to /dashboard/cars/{id}; CarGroupsRepository GET dashboard/car_groups), from the logged-in
// user's cars in the data file.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static backend.BackendState.str;

final class OwnerEndpoints {

    private OwnerEndpoints() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();

        server.api("GET", "dashboard/cars", request -> {
            JsonObject user = request.requireUser();
            List<JsonObject> cars = new ArrayList<>(StartEndpoints.carsOf(state, user));
            String carState = request.query("car_state");
            if (carState != null) cars.removeIf(car -> !carState.equals(str(car, "state") == null ? "active" : str(car, "state")));
            String plate = request.query("plate_number");
            if (plate != null) {
                String wanted = plate.replace("-", "").toLowerCase(Locale.ROOT);
                cars.removeIf(car -> str(car, "plate_number") == null
                        || !str(car, "plate_number").replace("-", "").toLowerCase(Locale.ROOT).contains(wanted));
            }
            List<String> groups = request.queries("car_group_ids[]");
            if (!groups.isEmpty()) {
                cars.removeIf(car -> {
                    for (JsonObject group : state.all("car_groups")) {
                        if (groups.contains(group.get("id").getAsString())
                                && group.getAsJsonArray("car_ids").contains(car.get("id"))) return false;
                    }
                    return true;
                });
            }
            int perPage = request.query("per_page") == null ? 20 : Integer.parseInt(request.query("per_page"));
            int page = request.query("page") == null ? 1 : Math.max(1, Integer.parseInt(request.query("page")));
            int from = Math.min(cars.size(), (page - 1) * perPage);
            int to = Math.min(cars.size(), from + perPage);

            JsonObject pagination = new JsonObject();
            pagination.addProperty("display_header", cars.size() + (cars.size() == 1 ? " car" : " cars"));
            pagination.addProperty("total_count", cars.size());
            pagination.addProperty("current_page", page);
            if (to < cars.size()) pagination.addProperty("next_page", page + 1);
            JsonObject response = new JsonObject();
            response.add("pagination", pagination);
            if ("true".equals(request.query("only_pagination"))) return response;

            JsonArray rows = new JsonArray();
            for (JsonObject car : cars.subList(from, to)) {
                JsonObject row = new JsonObject();
                row.addProperty("type", "basic_subtitled");
                row.addProperty("identifier", "car_" + car.get("id").getAsLong());
                row.addProperty("title", str(car, "title"));
                row.addProperty("subtitle", str(car, "plate_number") == null
                        ? str(car, "display_localization") : str(car, "plate_number") + " · " + str(car, "display_localization"));
                row.addProperty("url", request.baseUrl() + "/dashboard/cars/" + car.get("id").getAsLong());
                row.addProperty("icon_url", Images.carPhotoUrl(request, car.get("id").getAsLong()));
                rows.add(row);
            }
            response.add("rows", rows);
            response.add("filters", new JsonArray());
            return response;
        });

        server.api("GET", "dashboard/car_groups", request -> {
            long userId = request.requireUser().get("id").getAsLong();
            JsonArray groups = new JsonArray();
            for (JsonObject group : state.all("car_groups")) {
                if (group.has("owner_id") && group.get("owner_id").getAsLong() == userId) {
                    groups.add(BackendState.without(group, "owner_id"));
                }
            }
            JsonObject response = new JsonObject();
            response.add("car_groups", groups);
            return response;
        });
    }
}
