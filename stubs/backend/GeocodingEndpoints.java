// Stand-in for Google's Geocoding API (maps.googleapis.com/maps/api/geocode/json), which
// PlacesRepository asks for a place's details; that service can't be had. Served by the backend
// stand-in under /maps/api/ (AppEndpointSetting points the app's geocoding setting there) from the
// data file's places, the ones the auto-complete (SearchEndpoints) offers: GET geocode/json by
// place_id (the auto-complete's ids), by latlng (the nearest place) or by address with components
// (country:XX|locality:City, the place of that name). A result is shaped as PlaceDetails reads it:
// place_id, formatted_address, address_components (a street address's street_number and route;
// locality; country, whose short name is the country code of the address's last part) and
// geometry.location.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

import static backend.BackendState.num;
import static backend.BackendState.str;

final class GeocodingEndpoints {

    /** Where the stand-in serves the Geocoding API: the app's setting is its base URL plus this. */
    static final String PREFIX = "/maps/api/";

    private GeocodingEndpoints() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();
        server.route("GET", PREFIX + "geocode/json", request -> {
            JsonObject found = null;
            String placeId = request.query("place_id");
            String latLng = request.query("latlng");
            String address = request.query("address");
            if (placeId != null) {
                for (JsonObject place : state.all("places")) if (placeId.equals(id(place))) found = place;
            } else if (latLng != null) {
                String[] parts = latLng.split(",");
                double lat = Double.parseDouble(parts[0].trim());
                double lng = Double.parseDouble(parts[1].trim());
                double best = Double.MAX_VALUE;
                for (JsonObject place : state.all("places")) {
                    double distance = Math.hypot(num(place, "latitude") - lat, num(place, "longitude") - lng);
                    if (distance < best) {
                        best = distance;
                        found = place;
                    }
                }
            } else if (address != null) {
                String city = address;
                String components = request.query("components");
                if (components != null) {
                    for (String component : components.split("\\|")) {
                        if (component.startsWith("locality:")) city = component.substring("locality:".length());
                    }
                }
                for (JsonObject place : state.all("places")) if (str(place, "name").equalsIgnoreCase(city.trim())) found = place;
            }
            JsonArray results = new JsonArray();
            if (found != null) results.add(result(found));
            JsonObject response = new JsonObject();
            response.add("results", results);
            response.addProperty("status", found != null ? "OK" : "ZERO_RESULTS");
            return response;
        });
    }

    /** The place's id, as the auto-complete (SearchEndpoints) names it. */
    private static String id(JsonObject place) {
        return "place-" + str(place, "name").toLowerCase(Locale.ROOT).replace(' ', '-');
    }

    private static JsonObject result(JsonObject place) {
        String name = str(place, "name");
        String address = str(place, "address") == null ? name : str(place, "address");
        String countryName = address.substring(address.lastIndexOf(',') + 1).trim();
        // A street address ("12 Rue de Rivoli, Paris, France") has its number and route, then its city.
        String[] parts = address.split(", ");
        JsonArray components = new JsonArray();
        if (parts.length > 2) {
            String[] street = parts[0].split(" ", 2);
            components.add(component(street[0], street[0], "street_number"));
            components.add(component(street[1], street[1], "route"));
        }
        String locality = parts.length > 2 ? parts[parts.length - 2] : name;
        components.add(component(locality, locality, "locality"));
        for (String code : Locale.getISOCountries()) {
            if (new Locale("", code).getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(countryName)) {
                components.add(component(countryName, code, "country"));
            }
        }
        JsonObject location = new JsonObject();
        location.add("lat", place.get("latitude"));
        location.add("lng", place.get("longitude"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        result.addProperty("place_id", id(place));
        result.addProperty("formatted_address", address);
        result.add("address_components", components);
        result.add("geometry", geometry);
        return result;
    }

    private static JsonObject component(String longName, String shortName, String type) {
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        JsonObject component = new JsonObject();
        component.addProperty("long_name", longName);
        component.addProperty("short_name", shortName);
        component.add("types", types);
        return component;
    }
}
