// Part of the backend stand-in (see BackendServer): the pictures the app loads by URL (car photos).
// Each is a plain placeholder drawn here: one solid colour per car (the data file's "color", else one
// picked from its id), so that cars are told apart on screen. No real art.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

final class Images {

    private static final int[] COLORS = {0x1E88E5, 0x43A047, 0xE53935, 0xFB8C00, 0x8E24AA, 0x00897B, 0x6D4C41};

    private Images() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();
        server.route("GET", "/images/cars/{file}", request -> {
            String file = request.param("file");
            int dot = file.indexOf('.');
            long carId;
            try {
                carId = Long.parseLong(dot < 0 ? file : file.substring(0, dot));
            } catch (NumberFormatException e) {
                return BackendServer.Reply.error(404, "not_found", "No picture " + file);
            }
            JsonObject car = state.get("cars", carId);
            String color = BackendState.str(car, "color");
            int rgb = color != null ? Integer.parseInt(color.replace("#", ""), 16) : COLORS[(int) (carId % COLORS.length)];
            return BackendServer.Reply.bytes("image/png", png(rgb, 320, 240));
        });
    }

    static String carPhotoUrl(Request request, long carId) {
        return request.baseUrl() + "/images/cars/" + carId + ".png";
    }

    /** The car's photos, shaped like the app's CarPhotos model: one placeholder picture. */
    static JsonArray carPhotos(Request request, long carId) {
        JsonObject photo = new JsonObject();
        photo.addProperty("id", carId);
        photo.addProperty("photo_index", 0);
        photo.addProperty("url", carPhotoUrl(request, carId));
        photo.addProperty("thumb_url", carPhotoUrl(request, carId));
        photo.addProperty("thumb_large_url", carPhotoUrl(request, carId));
        JsonArray photos = new JsonArray();
        photos.add(photo);
        return photos;
    }

    private static byte[] png(int rgb, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int pixel = new Color(rgb).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, pixel);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
