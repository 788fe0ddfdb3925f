/*
 * Servidor de prova que fa el paper del servidor de l'escola, que aquí no es pot tenir.
 * Respon les crides que fa l'App a partir de les dades de stubs/dades.txt i dels paràmetres.
 * Ús (des de l'arrel del projecte): java stubs/SchoolServer.java [port]   (per defecte 8765)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SchoolServer {

    static final List<Map<String, String>> DADES = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        for (String linia : Files.readAllLines(Path.of("stubs/dades.txt"), StandardCharsets.UTF_8)) {
            if (linia.isBlank() || linia.startsWith("#")) continue;
            String[] camps = linia.split("\\s*\\|\\s*");
            Map<String, String> r = new HashMap<>();
            r.put("tipus", camps[0].trim());
            for (int i = 1; i < camps.length; i++) {
                int eq = camps[i].indexOf('=');
                r.put(camps[i].substring(0, eq).trim(), camps[i].substring(eq + 1).trim());
            }
            DADES.add(r);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app_comunicapp/", ex -> {
            Map<String, String> q = parametres(ex.getRequestURI().getRawQuery());
            String nom = ex.getRequestURI().getPath().substring("/app_comunicapp/".length());
            String cos = respon(nom, q);
            byte[] bytes = cos == null ? "no trobat".getBytes(StandardCharsets.UTF_8) : cos.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", (nom.startsWith("xml_") ? "text/xml" : "application/json") + "; charset=UTF-8");
            ex.sendResponseHeaders(cos == null ? 404 : 200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("SchoolServer escolta a http://127.0.0.1:" + port);
    }

    static String respon(String nom, Map<String, String> q) {
        switch (nom) {
            case "getDades.php": {
                Map<String, String> u = usuari("id", q.get("id"));
                return u == null ? "{\"error\":\"usuari desconegut\"}"
                        : json(u, "foto", "titol", "autoritzacions_new", "pagaments_new", "enviar_missatges");
            }
            case "xml_notificacions.php":
                return xml("comunicat", q.get("id"), "", "data", "desc", "img", "id", "llegit");
            case "xml_enviats.php":
                return xml("missatge", q.get("id"), "", "data", "desc", "img", "id", "llegit", "remitent", "demanaresposta", "resposta");
            case "xml_agenda.php":
                return xml("agenda", q.get("usu_pk"), q.getOrDefault("txt_search", ""), "data", "datafi", "titol", "desc", "img");
            case "nouregistre.php": {
                Map<String, String> u = usuari("tel", q.get("tel"));
                if (u == null) {
                    return "{\"error\":\"" + ("2".equals(q.get("lan")) ? "Teléfono no registrado" : "Telèfon no registrat") + "\"}";
                }
                return "{\"usu_PK\":\"" + u.get("id") + "\",\"grup\":\"" + u.get("grup") + "\"}";
            }
            case "register.php": {
                StringBuilder sb = new StringBuilder("[");
                for (Map<String, String> r : DADES) {
                    if (r.get("tipus").equals("usuari") && r.get("tel").equals(q.get("tel"))) {
                        if (sb.length() > 1) sb.append(',');
                        Map<String, String> c = new HashMap<>(r);
                        c.put("usu_PK", r.get("id"));
                        sb.append(json(c, "usu_PK", "nom", "grup"));
                    }
                }
                return sb.append(']').toString();
            }
            default:
                return null;
        }
    }

    static Map<String, String> usuari(String camp, String valor) {
        for (Map<String, String> r : DADES) {
            if (r.get("tipus").equals("usuari") && r.get(camp).equals(valor)) return r;
        }
        return null;
    }

    /** Els registres del tipus de l'usuari usu com a XML, un element "comunicat" o "agenda" per registre. */
    static String xml(String tipus, String usu, String cerca, String... camps) {
        String element = tipus.equals("agenda") ? "agenda" : "comunicat";
        String c = cerca.toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<llistat>\n");
        for (Map<String, String> r : DADES) {
            if (!r.get("tipus").equals(tipus) || !r.get("usu").equals(usu)) continue;
            if (!r.getOrDefault("titol", "").toLowerCase(Locale.ROOT).contains(c)
                    && !r.get("desc").toLowerCase(Locale.ROOT).contains(c)) continue;
            sb.append("  <").append(element).append('>');
            for (String camp : camps) {
                sb.append('<').append(camp).append('>').append(escapa(r.get(camp))).append("</").append(camp).append('>');
            }
            sb.append("</").append(element).append(">\n");
        }
        return sb.append("</llistat>\n").toString();
    }

    static String escapa(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String json(Map<String, String> r, String... camps) {
        StringBuilder sb = new StringBuilder("{");
        for (String camp : camps) {
            if (sb.length() > 1) sb.append(',');
            sb.append('"').append(camp).append("\":\"").append(r.get(camp).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return sb.append('}').toString();
    }

    /** Paràmetres de la consulta; l'App els codifica en ISO-8859-1 (com ara la cerca de l'agenda). */
    static Map<String, String> parametres(String query) {
        Map<String, String> q = new HashMap<>();
        if (query == null) return q;
        for (String p : query.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) q.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.ISO_8859_1));
        }
        return q;
    }
}
