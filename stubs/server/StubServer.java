/*
 * Stand-in for the outside services the app calls, which can't be reached here: OpenWeatherMap
 * (weather, forecast, forecast/daily, find), the forecast service of R.string.forecast, World
 * Weather Online (search as XML or JSON, time zones), freegeoip and the Facebook Graph API (a
 * place's location, the FQL friends query, profile pictures). stubs/hosts points their names at
 * this machine; the server listens on 127.0.0.1 ports 80 and 443 (its certificate is made by
 * keytool in the build). Every answer is computed from the request (place, coordinates, units,
 * current time) and the two data files beside this one; an unknown place gets the error or empty
 * list the real service gives.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer implements HttpHandler {

    private static boolean started;
    private final List<String[]> places = read("stubs/server/places.csv");
    private final List<String[]> friends = read("stubs/server/friends.csv");

    /** Starts the server once per JVM; a later call leaves the first one running. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        StubServer handler = new StubServer();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", handler);
        http.start();
        KeyStore ks = KeyStore.getInstance("JKS");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.start();
        started = true;
    }

    private static List<String[]> read(String file) {
        try {
            List<String[]> rows = new ArrayList<>();
            for (String line : Files.readAllLines(Paths.get(file))) {
                if (!line.startsWith("#") && !line.isEmpty()) {
                    rows.add(line.split(";"));
                }
            }
            return rows;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        Object[] answer;
        try {
            if (host.equals("api.openweathermap.org")) {
                answer = openWeatherMap(path, q);
            } else if (host.equals("api.forecast.io")) {
                answer = forecast(path, q);
            } else if (host.equals("api.worldweatheronline.com")) {
                answer = worldWeather(path, q);
            } else if (host.equals("freegeoip.net")) {
                // Every caller is placed in the first row of places.csv, and only the echoed ip
                // comes from the request. The real freegeoip looks up the caller's address.
                String[] p = places.get(0);
                answer = ok("{\"ip\":\"" + ex.getRemoteAddress().getAddress().getHostAddress() + "\",\"country_code\":\"" + p[2]
                        + "\",\"city\":\"" + p[1] + "\",\"latitude\":" + p[5] + ",\"longitude\":" + p[6] + "}");
            } else if (host.equals("graph.facebook.com")) {
                answer = graph(path, q);
            } else {
                answer = new Object[]{404, "not found"};
            }
        } catch (RuntimeException e) {
            // Any runtime failure, such as a number that does not parse, becomes a 400 in
            // OpenWeatherMap's error shape whichever host was asked. Each real service answers
            // errors in its own format.
            answer = new Object[]{400, "{\"cod\":\"400\",\"message\":\"" + e.getMessage() + "\"}"};
        }
        byte[] body = answer[1] instanceof byte[] ? (byte[]) answer[1] : ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
        // Every text body, including the XML from search.ashx and the plain "not found" text, is
        // labelled application/json here. A real server labels XML as XML. Only picture bytes get
        // image/png.
        ex.getResponseHeaders().set("Content-Type", answer[1] instanceof byte[] ? "image/png" : "application/json");
        ex.sendResponseHeaders((Integer) answer[0], body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static Object[] ok(String body) {
        return new Object[]{200, body};
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    // ---- places ----

    private String[] byId(String id) {
        for (String[] p : places) {
            if (p[0].equals(id)) {
                return p;
            }
        }
        return null;
    }

    private String[] nearest(double lat, double lon) {
        String[] best = null;
        double bestD = Double.MAX_VALUE;
        for (String[] p : places) {
            double d = Math.hypot(Double.parseDouble(p[5]) - lat, Double.parseDouble(p[6]) - lon);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    /** "Name" or "Name,qualifier", where the qualifier is a country code, country or region. */
    private String[] byName(String text) {
        String[] parts = text.split(",");
        for (String[] p : places) {
            if (p[1].equalsIgnoreCase(parts[0].trim()) && (parts.length == 1 || p[2].equalsIgnoreCase(parts[1].trim())
                    || p[3].equalsIgnoreCase(parts[1].trim()) || p[4].equalsIgnoreCase(parts[1].trim()))) {
                return p;
            }
        }
        return null;
    }

    private List<String[]> like(String text) {
        List<String[]> found = new ArrayList<>();
        for (String[] p : places) {
            if (text.length() > 0 && p[1].toLowerCase(Locale.US).startsWith(text.trim().toLowerCase(Locale.US))) {
                found.add(p);
            }
        }
        return found;
    }

    private static int offset(String[] p) {
        // Offsets are whole hours with no daylight saving, so a place whose real zone uses half
        // hours or summer time is off by that amount.
        return Integer.parseInt(p[7]);
    }

    // ---- the weather model: computed from the place, the time and the units ----

    private static final String[][] CONDITIONS = {
            {"800", "Clear", "clear sky", "01", "clear-%s", "Clear"},
            {"802", "Clouds", "scattered clouds", "03", "partly-cloudy-%s", "Partly cloudy"},
            {"804", "Clouds", "overcast clouds", "04", "cloudy", "Overcast"},
            {"500", "Rain", "light rain", "10", "rain", "Light rain"},
            {"600", "Snow", "light snow", "13", "snow", "Light snow"},
            {"701", "Mist", "mist", "50", "fog", "Foggy"},
            {"211", "Thunderstorm", "thunderstorm", "11", "thunderstorm", "Thunderstorm"},
    };

    /** Weather at a place and Unix time: [condition, celsius, humidity, pressure, wind m/s, deg, clouds]. */
    private static double[] weather(String[] p, long time) {
        long id = Long.parseLong(p[0]);
        double lat = Double.parseDouble(p[5]);
        // Whole local hours, so an answer holds for the rest of the hour.
        double localHour = Math.floor(((time / 3600.0) + offset(p)) % 24);
        long day = (time + offset(p) * 3600L) / 86400;
        // Nothing is observed: every value is a fixed function of id, latitude and time. Unlike
        // the live services, the same place and hour always give the same weather.
        double celsius = 28 - Math.abs(lat) * 0.45 + 5 * Math.sin(2 * Math.PI * (localHour - 9) / 24) + (id % 7) - 3;
        int c = (int) ((id + day + (long) localHour / 6) % CONDITIONS.length);
        if (c == 4 && celsius > 3) {
            c = 5;
        }
        long hour = time / 3600;
        return new double[]{c, Math.round(celsius * 100) / 100.0, 40 + (id * 7 + hour) % 50, 995 + id % 30,
                1 + (id + hour) % 8 + 0.4, (id * 37 + hour * 15) % 360, c * 15};
    }

    private static boolean daytime(String[] p, long time) {
        double localHour = ((time / 3600.0) + offset(p)) % 24;
        return localHour >= 6 && localHour < 18;
    }

    /** Sunrise at 06:00 and sunset at 18:00 local time on the place's current day. */
    private static long sun(String[] p, long time, int hour) {
        // These times stay the same all year and at every latitude. The real services' sunrise and
        // sunset move with the season and the place.
        long localMidnight = Math.floorDiv(time + offset(p) * 3600L, 86400) * 86400;
        return localMidnight + hour * 3600L - offset(p) * 3600L;
    }

    private static String num(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    // ---- OpenWeatherMap ----

    private Object[] openWeatherMap(String path, Map<String, String> q) {
        String units = q.getOrDefault("units", "standard");
        long now = System.currentTimeMillis() / 1000;
        if (path.equals("/data/2.5/find")) {
            StringBuilder list = new StringBuilder();
            List<String[]> found = like(q.getOrDefault("q", ""));
            for (String[] p : found) {
                list.append(list.length() > 0 ? "," : "").append(owmNow(p, now, units));
            }
            return ok("{\"message\":\"like\",\"cod\":\"200\",\"count\":" + found.size() + ",\"list\":[" + list + "]}");
        }
        String[] p;
        if (q.containsKey("id")) {
            p = byId(q.get("id"));
        } else if (q.containsKey("lat") && q.containsKey("lon")) {
            p = nearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
        } else {
            p = byName(q.getOrDefault("q", ""));
        }
        if (p == null) {
            return new Object[]{404, "{\"cod\":\"404\",\"message\":\"city not found\"}"};
        }
        String city = "\"city\":{\"id\":" + p[0] + ",\"name\":\"" + p[1] + "\",\"coord\":{\"lon\":" + p[6] + ",\"lat\":" + p[5]
                + "},\"country\":\"" + p[2] + "\"}";
        switch (path) {
            case "/data/2.5/weather":
                return ok(owmNow(p, now, units));
            case "/data/2.5/forecast": {
                StringBuilder list = new StringBuilder();
                for (long t = now - now % 10800 + 10800, i = 0; i < 16; i++, t += 10800) {
                    double[] w = weather(p, t);
                    list.append(i > 0 ? "," : "").append("{\"dt\":").append(t).append(",\"main\":{\"temp\":").append(temp(w[1], units))
                            .append(",\"temp_min\":").append(temp(w[1] - 1, units)).append(",\"temp_max\":").append(temp(w[1] + 1, units))
                            .append(",\"pressure\":").append(num(w[3])).append(",\"humidity\":").append((int) w[2]).append("},")
                            .append(owmWeather(p, t, w)).append(",\"clouds\":{\"all\":").append((int) w[6]).append("},\"wind\":{\"speed\":")
                            .append(speed(w[4], units)).append(",\"deg\":").append((int) w[5]).append("}").append(precipitation(w, "{\"3h\":%s}"))
                            .append("}");
                }
                return ok("{\"cod\":\"200\"," + city + ",\"cnt\":16,\"list\":[" + list + "]}");
            }
            case "/data/2.5/forecast/daily": {
                StringBuilder list = new StringBuilder();
                long noon = sun(p, now, 12);
                for (int i = 0; i < 7; i++) {
                    long t = noon + i * 86400L;
                    double[] w = weather(p, t);
                    list.append(i > 0 ? "," : "").append("{\"dt\":").append(t).append(",\"temp\":{\"day\":").append(temp(w[1], units))
                            .append(",\"min\":").append(temp(w[1] - 6, units)).append(",\"max\":").append(temp(w[1] + 2, units))
                            .append("},\"pressure\":").append(num(w[3] + 0.6)).append(",\"humidity\":").append((int) w[2]).append(",")
                            .append(owmWeather(p, t, w)).append(",\"speed\":").append(speed(w[4], units)).append(",\"deg\":").append((int) w[5])
                            .append(",\"clouds\":").append((int) w[6]).append(precipitation(w, "%s")).append("}");
                }
                return ok("{\"cod\":\"200\"," + city + ",\"cnt\":7,\"list\":[" + list + "]}");
            }
            default:
                return new Object[]{404, "{\"cod\":\"404\",\"message\":\"Internal error\"}"};
        }
    }

    private String owmNow(String[] p, long now, String units) {
        double[] w = weather(p, now);
        return "{\"coord\":{\"lon\":" + p[6] + ",\"lat\":" + p[5] + "}," + owmWeather(p, now, w) + ",\"main\":{\"temp\":" + temp(w[1], units)
                + ",\"pressure\":" + num(w[3]) + ",\"humidity\":" + (int) w[2] + ",\"temp_min\":" + temp(w[1] - 3, units)
                + ",\"temp_max\":" + temp(w[1] + 2, units) + "},\"wind\":{\"speed\":" + speed(w[4], units) + ",\"deg\":" + (int) w[5]
                + "},\"clouds\":{\"all\":" + (int) w[6] + "}" + precipitation(w, "{\"3h\":%s}") + ",\"dt\":" + now
                + ",\"sys\":{\"country\":\"" + p[2] + "\",\"sunrise\":" + sun(p, now, 6) + ",\"sunset\":" + sun(p, now, 18)
                + "},\"id\":" + p[0] + ",\"name\":\"" + p[1] + "\",\"cod\":200}";
    }

    private static String owmWeather(String[] p, long t, double[] w) {
        String[] c = CONDITIONS[(int) w[0]];
        return "\"weather\":[{\"id\":" + c[0] + ",\"main\":\"" + c[1] + "\",\"description\":\"" + c[2] + "\",\"icon\":\"" + c[3]
                + (daytime(p, t) ? "d" : "n") + "\"}]";
    }

    private static String precipitation(double[] w, String format) {
        if (w[0] == 3) {
            // Precipitation amounts are fixed at 1.25 for rain and 0.5 for snow, not the varying
            // measured amounts the real service reports.
            return ",\"rain\":" + String.format(format, "1.25");
        }
        return w[0] == 4 ? ",\"snow\":" + String.format(format, "0.5") : "";
    }

    private static String temp(double celsius, String units) {
        if (units.equals("metric") || units.equals("si")) {
            return num(celsius);
        }
        return units.equals("imperial") || units.equals("us") ? num(celsius * 9 / 5 + 32) : num(celsius + 273.15);
    }

    private static String speed(double ms, String units) {
        return units.equals("imperial") || units.equals("us") ? num(ms * 2.23694) : num(ms);
    }

    // ---- the forecast service: /forecast/KEY/lat,lon?units=si|us&exclude=... ----

    private Object[] forecast(String path, Map<String, String> q) {
        String[] parts = path.split("/");
        if (parts.length != 4 || !parts[1].equals("forecast")) {
            return new Object[]{404, "{\"code\":404,\"error\":\"Not Found\"}"};
        }
        String[] ll = parts[3].split(",");
        double lat = Double.parseDouble(ll[0]), lon = Double.parseDouble(ll[1]);
        String[] near = nearest(lat, lon);
        // A point far from every known place is given the place's climate but its own zone.
        String[] p = near.clone();
        if (Math.hypot(Double.parseDouble(near[5]) - lat, Double.parseDouble(near[6]) - lon) > 3) {
            p[7] = String.valueOf(Math.round(lon / 15));
        }
        String units = q.getOrDefault("units", "us");
        String exclude = q.getOrDefault("exclude", "");
        long now = System.currentTimeMillis() / 1000;
        // The timezone name is always Etc/GMT, whereas the real forecast service names the point's
        // own zone. Only offset carries the local time here.
        StringBuilder out = new StringBuilder("{\"latitude\":" + ll[0] + ",\"longitude\":" + ll[1] + ",\"timezone\":\"Etc/GMT\",\"offset\":"
                + offset(p) + ",\"currently\":" + forecastPoint(p, now, units, false));
        if (!exclude.contains("hourly")) {
            out.append(",\"hourly\":{\"data\":[");
            for (int i = 0; i < 24; i++) {
                out.append(i > 0 ? "," : "").append(forecastPoint(p, now - now % 3600 + 3600L * (i + 1), units, false));
            }
            out.append("]}");
        }
        if (!exclude.contains("daily")) {
            out.append(",\"daily\":{\"data\":[");
            for (int i = 0; i < 7; i++) {
                out.append(i > 0 ? "," : "").append(forecastPoint(p, sun(p, now, 12) + 86400L * i, units, true));
            }
            out.append("]}");
        }
        return ok(out.append("}").toString());
    }

    private static String forecastPoint(String[] p, long t, String units, boolean daily) {
        double[] w = weather(p, t);
        String[] c = CONDITIONS[(int) w[0]];
        String icon = String.format(c[4], daytime(p, t) ? "day" : "night");
        StringBuilder s = new StringBuilder("{\"time\":" + t + ",\"summary\":\"" + (daily ? c[5] + " throughout the day." : c[5])
                + "\",\"icon\":\"" + icon + "\"");
        if (w[0] == 3 || w[0] == 4) {
            // precipIntensity and the daily snow precipAccumulation are fixed numbers, not amounts
            // that vary as in real forecasts.
            s.append(",\"precipType\":\"").append(w[0] == 3 ? "rain" : "snow").append("\",\"precipIntensity\":0.0456");
            if (daily && w[0] == 4) {
                s.append(",\"precipAccumulation\":1.25");
            }
        }
        s.append(",\"precipProbability\":").append(num(w[0] == 3 || w[0] == 4 ? 0.7 : 0.05));
        if (daily) {
            s.append(",\"sunriseTime\":").append(sun(p, t, 6)).append(",\"sunsetTime\":").append(sun(p, t, 18))
                    .append(",\"temperatureMin\":").append(temp(w[1] - 6, units)).append(",\"temperatureMax\":").append(temp(w[1] + 2, units));
        } else {
            s.append(",\"temperature\":").append(temp(w[1], units));
        }
        return s.append(",\"windSpeed\":").append(speed(w[4], units)).append(",\"windBearing\":").append((int) w[5])
                .append(",\"cloudCover\":").append(num(w[6] / 100)).append(",\"humidity\":").append(num(w[2] / 100))
                .append(",\"pressure\":").append(num(w[3])).append("}").toString();
    }

    // ---- World Weather Online: search.ashx (xml or json) and tz.ashx ----

    private Object[] worldWeather(String path, Map<String, String> q) {
        String query = q.getOrDefault("query", "");
        String[] ll = query.split(",");
        boolean coordinates = ll.length == 2 && ll[0].matches("-?[0-9.]+") && ll[1].matches("-?[0-9.]+");
        if (path.equals("/free/v1/tz.ashx")) {
            // The whole-hour offset of the nearest known place is used however far away that place
            // is. The real service answers for the point's own zone.
            String[] p = nearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
            long local = System.currentTimeMillis() / 1000 + offset(p) * 3600L;
            String time = java.time.LocalDateTime.ofEpochSecond(local, 0, java.time.ZoneOffset.UTC)
                    .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
            return ok("{\"data\":{\"request\":[{\"query\":\"Lat " + q.get("lat") + " and Lon " + q.get("lon") + "\",\"type\":\"LatLon\"}],"
                    + "\"time_zone\":[{\"localtime\":\"" + time + "\",\"utcOffset\":\"" + offset(p) + ".0\"}]}}");
        }
        if (!path.equals("/free/v1/search.ashx")) {
            return new Object[]{404, "not found"};
        }
        List<String[]> found = new ArrayList<>();
        if (coordinates) {
            found.add(nearest(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])));
        } else {
            found = like(query.split(",")[0]);
        }
        int max = Integer.parseInt(q.getOrDefault("num_of_results", "10"));
        found = found.subList(0, Math.min(max, found.size()));
        boolean xml = "xml".equals(q.get("format"));
        if (found.isEmpty()) {
            String msg = "Unable to find any matching weather location to the query submitted!";
            return ok(xml ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><error><msg>" + msg + "</msg></error></data>"
                    : "{\"data\":{\"error\":[{\"msg\":\"" + msg + "\"}]}}");
        }
        StringBuilder out = new StringBuilder(xml ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?><search_api>" : "{\"search_api\":{\"result\":[");
        for (int i = 0; i < found.size(); i++) {
            String[] p = found.get(i);
            if (xml) {
                // population is always 0 in both formats, where the real search returns each
                // area's population.
                out.append("<result><areaName>").append(p[1]).append("</areaName><country>").append(p[3]).append("</country><region>")
                        .append(p[4]).append("</region><latitude>").append(p[5]).append("</latitude><longitude>").append(p[6])
                        .append("</longitude><population>0</population></result>");
            } else {
                out.append(i > 0 ? "," : "").append("{\"areaName\":[{\"value\":\"").append(p[1]).append("\"}],\"country\":[{\"value\":\"")
                        .append(p[3]).append("\"}],\"region\":[{\"value\":\"").append(p[4]).append("\"}],\"latitude\":\"").append(p[5])
                        .append("\",\"longitude\":\"").append(p[6]).append("\",\"population\":\"0\"}");
            }
        }
        return ok(out.append(xml ? "</search_api>" : "]}}").toString());
    }

    // ---- Facebook Graph: /{id}?fields=location, /fql?q=..., /{id}/picture ----

    private Object[] graph(String path, Map<String, String> q) {
        String error = "{\"error\":{\"message\":\"Unsupported get request.\",\"type\":\"GraphMethodException\",\"code\":100}}";
        if (path.equals("/fql")) {
            // Any non-empty access_token is accepted. The real Graph API checks that the token is
            // valid.
            if (q.getOrDefault("access_token", "").isEmpty()) {
                return new Object[]{400, "{\"error\":{\"message\":\"An active access token must be used.\",\"code\":104}}"};
            }
            // Only a current_location.city = "..." clause is read from the FQL text, and every
            // other part of the query is ignored. FQL itself evaluates the whole query.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("current_location\\.city\\s*=\\s*\"([^\"]*)\"").matcher(q.getOrDefault("q", ""));
            StringBuilder data = new StringBuilder();
            if (m.find()) {
                for (String[] f : friends) {
                    if (f[4].equalsIgnoreCase(m.group(1))) {
                        data.append(data.length() > 0 ? "," : "").append("{\"name\":\"").append(f[1]).append("\",\"uid\":").append(f[0])
                                .append(",\"current_location\":{\"latitude\":").append(f[5]).append(",\"name\":\"").append(f[3]).append("\"}}");
                    }
                }
            }
            return ok("{\"data\":[" + data + "]}");
        }
        String[] parts = path.split("/");
        if (parts.length == 3 && parts[2].equals("picture")) {
            for (String[] f : friends) {
                if (f[0].equals(parts[1])) {
                    // The picture is a one-colour PNG square of width pixels, 50 when width is
                    // absent, rather than the user's photo. Other picture parameters are ignored.
                    return new Object[]{200, picture(f[0], Integer.parseInt(q.getOrDefault("width", "50")))};
                }
            }
            return new Object[]{404, error};
        }
        if (parts.length == 2) {
            for (String[] f : friends) {
                if (f[2].equals(parts[1])) {
                    return ok("{\"location\":{\"city\":\"" + f[4] + "\",\"latitude\":" + f[5] + ",\"longitude\":" + f[6] + "},\"id\":\"" + f[2] + "\"}");
                }
                if (f[0].equals(parts[1])) {
                    return ok("{\"location\":{\"id\":\"" + f[2] + "\",\"name\":\"" + f[3] + "\"},\"id\":\"" + f[0] + "\"}");
                }
            }
        }
        return new Object[]{404, error};
    }

    /** A square picture whose colour follows from the user id. */
    private static byte[] picture(String id, int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (id.hashCode() * 0x9E3779B1) & 0xBFBFBF;
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
