// Stand-in for the app's weather backend, which can't be had here: a small HTTP server on
// 127.0.0.1 that answers getNowWeather and getWeatherDay15 from a data file, dating the forecast
// days from today where the file gives no date. A data file that can't be read gives HTTP 500.
package example.weather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class WeatherServer implements AutoCloseable {
    private static final String API = "/baseapi/open/app/v1/icalendar/weather/";

    private final Path dataFile;
    private final HttpServer server;
    public final AtomicInteger requests = new AtomicInteger();

    public WeatherServer(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(API, this::handle);
        server.start();
    }

    /** A client that sends every request, whatever its URL, to this server. */
    public OkHttpClient client() {
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url().newBuilder().scheme("http")
                    .host(server.getAddress().getHostString()).port(server.getAddress().getPort()).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build();
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String name = exchange.getRequestURI().getPath().substring(API.length());
        int status = 200;
        String body;
        try {
            JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                body = "";
            } else if (name.equals("getNowWeather")) {
                body = reply(data.get("now"));
            } else if (name.equals("getWeatherDay15")) {
                JsonArray dayList = data.getAsJsonArray("dayList").deepCopy();
                for (int i = 0; i < dayList.size(); i++) {
                    JsonObject day = dayList.get(i).getAsJsonObject();
                    if (!day.has("daytime")) {
                        day.addProperty("daytime", LocalDate.now().plusDays(i).format(DateTimeFormatter.BASIC_ISO_DATE));
                    }
                }
                JsonObject forecast = new JsonObject();
                forecast.add("dayList", dayList);
                body = reply(forecast);
            } else {
                status = 404;
                body = "";
            }
        } catch (IOException | RuntimeException e) {
            status = 500;
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String reply(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.add("data", data);
        return reply.toString();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
