/*
 * Replacement for the Onrange REST service and for the QuickBlox HTTP service, for local runs and
 * tests: the JDK HTTP server and Gson, all state in memory, seeded from dados.json next to this
 * class. It also answers Facebook-style profile pictures as plain PNGs.
 */
package servidor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Servidor em memoria na porta 8089: as chamadas REST do app (shared/API.md), as do QuickBlox
 * (sob /qb/) e as fotos de perfil.
 */
public class Servidor {

    static final int PORTA = 8089;
    static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** Campos do Usuario que o app envia e o servidor guarda. */
    static final String[] CAMPOS = {"nome_usuario", "sobrenome_usuario", "sexo_usuario", "email_usuario",
            "facebook_usuario", "aniversario_usuario", "cidade_usuario", "pais_usuario", "quickblox_usuario"};

    private static HttpServer servidor;

    /** Um local; qt_checkin e contado a cada resposta. */
    static class Local {
        int id_local;
        String nome, latitude, longitude;
        int tipo_local, destaque, qt_checkin;
    }

    /** Uma promo de um local, dos dados iniciais. */
    static class Promo {
        long id_promo;
        int id_local;
        String nome, descricao, dt_inicio, dt_fim;
    }

    /** O codigo de uma promo recebido por um usuario. */
    static class Codigo {
        String id_codigo_promo, codigo_promo, dt_usuario, dt_visualizacao;
        long id_promo;
        int id_usuario;
    }

    /** Um match entre dois usuarios e o seu dialogo no QuickBlox. */
    static class Match {
        int a, b;
        String chat;
    }

    /** Uma mensagem do QuickBlox. */
    static class Mensagem {
        String _id, chat_dialog_id;
        int sender_id, recipient_id;
        String message;
        long date_sent;
        int read;
    }

    /** Um dialogo privado do QuickBlox entre os usuarios a e b. */
    static class Dialogo {
        String id;
        int a, b;
        List<Mensagem> mensagens = new ArrayList<>();
    }

    record Resp(int status, String tipo, byte[] corpo) {
    }

    // Estado do servico
    static TreeMap<Integer, JsonObject> usuarios;
    /** O ultimo id_usuario dado; o de uma conta apagada nao volta. */
    static int ultimoUsuario;
    static TreeMap<Integer, Local> locais;
    /** usuario -> local do check-in corrente */
    static Map<Integer, Integer> checkins;
    static Map<Integer, Long> ultimoCheckin, ultimoLocal;
    /** {de, para, local} */
    static List<int[]> likes;
    static List<Match> matches;
    static List<Promo> promos;
    static List<Codigo> codigos;
    static List<JsonObject> erros;
    // Estado do QuickBlox
    static Map<String, Integer> sessoes;
    static TreeMap<Integer, JsonObject> qbUsuarios;
    static Map<Integer, String> senhas;
    static Map<String, Dialogo> dialogos;
    static List<JsonObject> eventos;
    static int seq;

    /** Inicia o servidor na porta 8089 e fica rodando. */
    public static void main(String[] args) throws InterruptedException {
        iniciar();
        System.out.println("Servidor Onrange ouvindo em http://localhost:" + PORTA + "/");
        Thread.currentThread().join();
    }

    /** Inicia o servidor uma vez por JVM; volta logo quando ja roda. */
    public static synchronized void iniciar() {
        if (servidor != null)
            return;
        // Answers go out at once instead of waiting on Nagle's algorithm.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(PORTA), 0);
            s.createContext("/", Servidor::atender);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "servidor");
                t.setDaemon(true);
                return t;
            }));
            reiniciar();
            s.start();
            servidor = s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Descarta todo o estado e recarrega os dados de dados.json. */
    public static synchronized void reiniciar() {
        usuarios = new TreeMap<>();
        locais = new TreeMap<>();
        checkins = new HashMap<>();
        ultimoCheckin = new HashMap<>();
        ultimoLocal = new HashMap<>();
        likes = new ArrayList<>();
        matches = new ArrayList<>();
        promos = new ArrayList<>();
        codigos = new ArrayList<>();
        erros = new ArrayList<>();
        sessoes = new HashMap<>();
        qbUsuarios = new TreeMap<>();
        senhas = new HashMap<>();
        dialogos = new LinkedHashMap<>();
        eventos = new ArrayList<>();
        seq = 0;

        JsonObject d;
        try (Reader r = new InputStreamReader(Servidor.class.getResourceAsStream("dados.json"), StandardCharsets.UTF_8)) {
            d = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement e : d.getAsJsonArray("locais")) {
            Local l = GSON.fromJson(e, Local.class);
            locais.put(l.id_local, l);
        }
        for (JsonElement e : d.getAsJsonArray("promos"))
            promos.add(GSON.fromJson(e, Promo.class));
        for (JsonElement e : d.getAsJsonArray("usuarios")) {
            JsonObject u = e.getAsJsonObject();
            String fb = str(u, "facebook_usuario");
            JsonObject q = novoQbUsuario(fb, fb, str(u, "nome_usuario") + " " + str(u, "sobrenome_usuario"),
                    str(u, "email_usuario"), fb);
            u.addProperty("quickblox_usuario", q.get("id").getAsString());
            usuarios.put(u.get("id_usuario").getAsInt(), u);
        }
        ultimoUsuario = usuarios.isEmpty() ? 0 : usuarios.lastKey();
        long antes = System.currentTimeMillis() - 3600_000;
        for (JsonElement e : d.getAsJsonArray("checkins"))
            checkin(e.getAsJsonArray().get(0).getAsInt(), e.getAsJsonArray().get(1).getAsInt(), antes);
        for (JsonElement e : d.getAsJsonArray("likes")) {
            JsonArray k = e.getAsJsonArray();
            likes.add(new int[] {k.get(0).getAsInt(), k.get(1).getAsInt(), k.get(2).getAsInt()});
        }
        for (JsonElement e : d.getAsJsonArray("matches")) {
            JsonObject o = e.getAsJsonObject();
            int a = o.getAsJsonArray("usuarios").get(0).getAsInt(), b = o.getAsJsonArray("usuarios").get(1).getAsInt();
            Match m = novoMatch(a, b);
            JsonArray msgs = o.getAsJsonArray("mensagens");
            long t = System.currentTimeMillis() / 1000 - 60L * msgs.size();
            for (JsonElement x : msgs) {
                int de = x.getAsJsonArray().get(0).getAsInt();
                mensagem(dialogos.get(m.chat), qbDe(de), qbDe(de == a ? b : a),
                        x.getAsJsonArray().get(1).getAsString(), t += 60);
            }
        }
    }

    /** Os eventos (push) que o QuickBlox recebeu desde o ultimo reinicio, em ordem. */
    public static synchronized List<JsonObject> eventosQuickBlox() {
        return new ArrayList<>(eventos);
    }

    static void atender(HttpExchange ex) throws IOException {
        Resp r;
        try {
            String corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (Servidor.class) {
                r = rota(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                        ex.getRequestHeaders().getFirst("QB-Token"), corpo);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = codigo(400);
        }
        ex.getResponseHeaders().set("Content-Type", r.tipo());
        ex.sendResponseHeaders(r.status(), r.corpo().length == 0 ? -1 : r.corpo().length);
        if (r.corpo().length > 0)
            ex.getResponseBody().write(r.corpo());
        ex.close();
    }

    static Resp rota(String m, String caminho, String query, String token, String corpo) {
        String[] p = caminho.substring(1).split("/");
        if (p[0].equals("qb"))
            return quickblox(m, Arrays.copyOfRange(p, 1, p.length), parametros(query), token, corpo);
        if (m.equals("GET") && (p.length == 2 && p[1].equals("picture")
                || p.length == 3 && p[0].equals("v2.3") && p[2].equals("picture")))
            return foto(p[p.length - 2]);
        JsonObject b = corpo.isBlank() ? new JsonObject() : JsonParser.parseString(corpo).getAsJsonObject();
        switch (m + " " + p[0] + (p.length > 1 ? "/" + p[1] : "") + " " + p.length) {
        case "GET local/listaLocaisRange 6":
            return listaLocais(Double.parseDouble(p[2]), Double.parseDouble(p[3]), Double.parseDouble(p[4]), p[5]);
        case "POST local/adicionalocal 2":
            return adicionaLocal(b);
        case "GET checkin/verificaCheckinUsuario 3":
            Integer l = checkins.get(Integer.parseInt(p[2]));
            return l == null ? ok("{\"id_local\":0}") : ok(contado(locais.get(l)));
        case "POST checkin/adicionacheckin 2":
            return adicionaCheckin(b);
        case "PUT checkin/fazcheckout 2":
            int u = b.get("id_usuario").getAsInt();
            Integer saiu = checkins.remove(u);
            if (saiu == null)
                return codigo(536);
            expiraLikes(u, saiu);
            return ok(b);
        case "GET checkin/listaUsuariosCheckin 5":
            return listaUsuarios(Integer.parseInt(p[2]), p[3], Integer.parseInt(p[4]));
        case "POST usuario/login 2":
            JsonObject usr = porFacebook(str(b, "facebook_usuario"));
            if (usr == null)
                return codigo(500);
            atualiza(usr, b);
            return ok(usr);
        case "POST usuario/adicionausuario 2":
            return adicionaUsuario(b);
        case "PUT usuario/exclui 2":
            return exclui(b);
        case "POST erro/adicionaerroqb 2":
            erros.add(b);
            System.out.println("Erro do QuickBlox registrado: " + b);
            return ok("{}");
        case "POST like/adicionalike 2":
            return adicionaLike(b);
        case "PUT match/unmatch 2":
            return unmatch(b);
        case "GET promo/verificapromolocal 3":
            Promo pr = promoAtiva(Integer.parseInt(p[2]));
            return ok("{\"id_promo\":" + (pr == null ? 0 : pr.id_promo) + "}");
        case "GET promo/listaPromosUsuario 3":
            return listaPromos(Integer.parseInt(p[2]));
        case "GET promo/verificapromosnaolidos 3":
            int id = Integer.parseInt(p[2]);
            long n = codigos.stream().filter(c -> c.id_usuario == id && c.dt_visualizacao == null).count();
            return ok("{\"nao_lido\":\"" + n + "\"}");
        case "PUT promo/marcapromovisualizado 2":
            for (Codigo c : codigos)
                if (c.id_codigo_promo.equals(str(b, "id_codigo_promo"))) {
                    if (c.dt_visualizacao == null)
                        c.dt_visualizacao = agora();
                    return ok("{}");
                }
            return codigo(548);
        default:
            return codigo(404);
        }
    }

    // ---- Locais e check-ins ----

    /** Os locais a ate raio km de lat/lon: checkin (com gente), distancia (todos) ou topcheckin. */
    static Resp listaLocais(double lat, double lon, double raio, String modo) {
        Map<Local, Double> dist = new HashMap<>();
        List<Local> lista = new ArrayList<>();
        for (Local l : locais.values()) {
            double d = distancia(lat, lon, Double.parseDouble(l.latitude), Double.parseDouble(l.longitude));
            if (d <= raio && (!modo.equals("checkin") || contado(l).qt_checkin > 0)) {
                lista.add(contado(l));
                dist.put(l, d);
            }
        }
        Comparator<Local> perto = Comparator.comparing(dist::get);
        if (modo.equals("topcheckin"))
            lista.sort(Comparator.comparingInt((Local l) -> -l.qt_checkin).thenComparing(perto));
        else if (modo.equals("checkin") || modo.equals("distancia"))
            lista.sort(perto);
        else
            return codigo(404);
        JsonObject o = new JsonObject();
        o.add("Locais", GSON.toJsonTree(lista));
        return ok(o);
    }

    /** Distancia em km pelo grande circulo (haversine). */
    static double distancia(double la1, double lo1, double la2, double lo2) {
        double dla = Math.toRadians(la2 - la1), dlo = Math.toRadians(lo2 - lo1);
        double a = Math.pow(Math.sin(dla / 2), 2)
                + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(dlo / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    /** O local com qt_checkin contado dos check-ins correntes. */
    static Local contado(Local l) {
        l.qt_checkin = (int) checkins.values().stream().filter(v -> v == l.id_local).count();
        return l;
    }

    static Resp adicionaLocal(JsonObject b) {
        int u = b.get("id_usuario").getAsInt();
        long agora = System.currentTimeMillis();
        Long ultimo = ultimoLocal.get(u);
        if (ultimo != null && agora - ultimo < Long.getLong("servidor.intervaloLocalMinutos", 10) * 60_000)
            return codigo(558);
        Local l = new Local();
        l.id_local = locais.isEmpty() ? 1 : locais.lastKey() + 1;
        l.nome = str(b, "nome");
        l.latitude = str(b, "latitude");
        l.longitude = str(b, "longitude");
        l.tipo_local = b.get("tipo_local").getAsInt();
        locais.put(l.id_local, l);
        ultimoLocal.put(u, agora);
        checkin(u, l.id_local, agora);
        return ok(contado(l));
    }

    static Resp adicionaCheckin(JsonObject b) {
        int u = b.get("id_usuario").getAsInt(), l = b.get("id_local").getAsInt();
        long agora = System.currentTimeMillis();
        if (!locais.containsKey(l))
            return codigo(404);
        Long ultimo = ultimoCheckin.get(u);
        if (ultimo != null && agora - ultimo < 5 * 60_000)
            return codigo(516);
        checkin(u, l, agora);
        return ok(b);
    }

    /** Tira o usuario de outro local, faz o check-in aqui e da os codigos das promos em curso. */
    static void checkin(int u, int l, long quando) {
        Integer antes = checkins.put(u, l);
        if (antes != null && antes != l)
            expiraLikes(u, antes);
        ultimoCheckin.put(u, quando);
        for (Promo p : promos)
            if (p.id_local == l && rodando(p)
                    && codigos.stream().noneMatch(c -> c.id_usuario == u && c.id_promo == p.id_promo)) {
                Codigo c = new Codigo();
                c.id_codigo_promo = String.valueOf(++seq);
                c.id_promo = p.id_promo;
                c.id_usuario = u;
                c.codigo_promo = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
                c.dt_usuario = agora();
                codigos.add(c);
            }
    }

    static void expiraLikes(int u, int l) {
        likes.removeIf(k -> k[0] == u && k[2] == l);
    }

    static Resp listaUsuarios(int l, String sexo, int viewer) {
        JsonArray a = new JsonArray();
        for (JsonObject u : usuarios.values()) {
            int id = u.get("id_usuario").getAsInt();
            String s = str(u, "sexo_usuario");
            if (!Objects.equals(checkins.get(id), l) || s == null || !sexo.contains(s))
                continue;
            JsonObject c = u.deepCopy();
            c.addProperty("matched", match(viewer, id) != null ? "1" : "0");
            c.addProperty("liked", temLike(viewer, id, l) ? "1" : "0");
            a.add(c);
        }
        return ok(a);
    }

    // ---- Usuarios ----

    static JsonObject porFacebook(String fb) {
        for (JsonObject u : usuarios.values())
            if (Objects.equals(str(u, "facebook_usuario"), fb))
                return u;
        return null;
    }

    /** Copia para o usuario guardado os campos do perfil que vieram. */
    static void atualiza(JsonObject u, JsonObject b) {
        for (String c : CAMPOS)
            if (b.has(c) && !b.get(c).isJsonNull())
                u.add(c, b.get(c));
    }

    static Resp adicionaUsuario(JsonObject b) {
        JsonObject u = porFacebook(str(b, "facebook_usuario"));
        if (u == null) {
            u = new JsonObject();
            int id = ++ultimoUsuario;
            u.addProperty("id_usuario", id);
            usuarios.put(id, u);
        }
        atualiza(u, b);
        return ok(u);
    }

    static Resp exclui(JsonObject b) {
        JsonObject u = porFacebook(str(b, "facebook_usuario"));
        if (u == null)
            return codigo(542);
        int id = u.get("id_usuario").getAsInt();
        usuarios.remove(id);
        checkins.remove(id);
        ultimoCheckin.remove(id);
        ultimoLocal.remove(id);
        codigos.removeIf(c -> c.id_usuario == id);
        likes.removeIf(k -> k[0] == id || k[1] == id);
        for (Match m : matches)
            if ((m.a == id || m.b == id) && m.chat != null)
                dialogos.remove(m.chat);
        matches.removeIf(m -> m.a == id || m.b == id);
        return ok("{}");
    }

    // ---- Likes e matches ----

    static boolean temLike(int de, int para, int l) {
        return likes.stream().anyMatch(k -> k[0] == de && k[1] == para && k[2] == l);
    }

    static Match match(int x, int y) {
        for (Match m : matches)
            if (m.a == x && m.b == y || m.a == y && m.b == x)
                return m;
        return null;
    }

    /** Guarda o match e cria o dialogo privado dos dois usuarios do QuickBlox. */
    static Match novoMatch(int a, int b) {
        Match m = new Match();
        m.a = a;
        m.b = b;
        Integer qa = qbDe(a), qb = qbDe(b);
        if (qa != null && qb != null)
            m.chat = dialogoPrivado(qa, qb).id;
        matches.add(m);
        return m;
    }

    static Resp adicionaLike(JsonObject b) {
        int u1 = b.get("id_usuario1").getAsInt(), u2 = b.get("id_usuario2").getAsInt(), l = b.get("id_local").getAsInt();
        if (!Objects.equals(checkins.get(u2), l))
            return codigo(522);
        boolean tinha = likes.removeIf(k -> k[0] == u1 && k[1] == u2 && k[2] == l);
        boolean combinou = false;
        if (!tinha) {
            likes.add(new int[] {u1, u2, l});
            combinou = temLike(u2, u1, l);
            if (combinou && match(u1, u2) == null)
                novoMatch(u1, u2);
        }
        b.addProperty("liked", tinha ? "0" : "1");
        b.addProperty("match", combinou ? "1" : "0");
        return ok(b);
    }

    static Resp unmatch(JsonObject b) {
        JsonObject x = porFacebook(str(b, "facebook_usuario")), y = porFacebook(str(b, "facebook_usuario2"));
        if (x == null || y == null)
            return codigo(540);
        int a = x.get("id_usuario").getAsInt(), c = y.get("id_usuario").getAsInt();
        Match m = match(a, c);
        if (m == null)
            return codigo(540);
        matches.remove(m);
        likes.removeIf(k -> k[0] == a && k[1] == c || k[0] == c && k[1] == a);
        dialogos.remove(str(b, "id_chat"));
        if (m.chat != null)
            dialogos.remove(m.chat);
        return ok("{}");
    }

    // ---- Promos ----

    static boolean rodando(Promo p) {
        String agora = agora();
        return agora.compareTo(p.dt_inicio) >= 0 && agora.compareTo(p.dt_fim) <= 0;
    }

    static Promo promoAtiva(int l) {
        for (Promo p : promos)
            if (p.id_local == l && rodando(p))
                return p;
        return null;
    }

    /** Os codigos do usuario, o mais recente primeiro. */
    static Resp listaPromos(int u) {
        JsonArray a = new JsonArray();
        for (int i = codigos.size() - 1; i >= 0; i--) {
            Codigo c = codigos.get(i);
            if (c.id_usuario != u)
                continue;
            Promo p = promos.stream().filter(x -> x.id_promo == c.id_promo).findFirst().get();
            JsonObject o = new JsonObject();
            o.addProperty("id_codigo_promo", c.id_codigo_promo);
            o.addProperty("id_promo", p.id_promo);
            o.addProperty("local", locais.get(p.id_local).nome);
            o.addProperty("nome", p.nome);
            o.addProperty("descricao", p.descricao);
            o.addProperty("dt_inicio", p.dt_inicio);
            o.addProperty("dt_fim", p.dt_fim);
            o.addProperty("codigo_promo", c.codigo_promo);
            o.addProperty("dt_usuario", c.dt_usuario);
            o.addProperty("dt_visualizacao", c.dt_visualizacao);
            a.add(o);
        }
        return ok(a);
    }

    // ---- QuickBlox ----

    static Resp quickblox(String m, String[] p, Map<String, String> q, String token, String corpo) {
        String r = m + " " + String.join("/", p);
        // A session is created here from any request body, with no application id, key or
        // signature checked. QuickBlox's session endpoint only issues a token for a correctly
        // signed application request. The new token maps to null, so it has no user until POST
        // login binds one.
        if (r.equals("POST session")) {
            String t = UUID.randomUUID().toString().replace("-", "");
            sessoes.put(t, null);
            return json(201, "{\"token\":\"" + t + "\"}");
        }
        if (token == null || !sessoes.containsKey(token))
            return erroQb(401, "Token is required");
        Integer eu = sessoes.get(token);
        JsonObject b = corpo.isBlank() ? new JsonObject() : JsonParser.parseString(corpo).getAsJsonObject();
        if (r.equals("POST login")) {
            for (JsonObject u : qbUsuarios.values())
                if (Objects.equals(str(u, "login"), str(b, "login"))
                        && Objects.equals(senhas.get(u.get("id").getAsInt()), str(b, "password"))) {
                    sessoes.put(token, u.get("id").getAsInt());
                    return json(202, GSON.toJson(u));
                }
            return erroQb(401, "Unauthorized");
        }
        if (r.equals("POST users")) {
            for (JsonObject u : qbUsuarios.values())
                if (Objects.equals(str(u, "login"), str(b, "login")))
                    return erroQb(422, "login has already been taken");
            return json(201, GSON.toJson(novoQbUsuario(str(b, "login"), str(b, "password"), str(b, "full_name"),
                    str(b, "email"), str(b, "facebook_id"))));
        }
        if (m.equals("GET") && p.length == 3 && p[0].equals("users") && p[1].equals("by_facebook_id")) {
            for (JsonObject u : qbUsuarios.values())
                if (p[2].equals(str(u, "facebook_id")))
                    return json(200, GSON.toJson(u));
            return erroQb(404, "Couldn't find User with facebook_id = " + p[2]);
        }
        if (r.equals("GET users")) {
            List<JsonObject> lista = new ArrayList<>();
            for (Integer id : new TreeSet<>(ids(q.getOrDefault("ids", ""))))
                if (qbUsuarios.containsKey(id))
                    lista.add(qbUsuarios.get(id));
            if (q.containsKey("per_page")) {
                int n = Integer.parseInt(q.get("per_page")), pg = Integer.parseInt(q.getOrDefault("page", "1"));
                lista = lista.subList(Math.min(lista.size(), (pg - 1) * n), Math.min(lista.size(), pg * n));
            }
            return json(200, GSON.toJson(lista));
        }
        // Events are only stored here, numbered from 1, for eventosQuickBlox to hand back; no push
        // notification reaches any device. QuickBlox itself delivers an event to the devices of
        // its users.
        if (r.equals("POST events")) {
            b.addProperty("id", eventos.size() + 1);
            eventos.add(b);
            return json(201, GSON.toJson(b));
        }
        if (eu == null)
            return erroQb(401, "Unauthorized");
        if (r.equals("POST chat/presence")) {
            qbUsuarios.get(eu).addProperty("last_request_at", agora());
            return json(200, "{}");
        }
        if (r.equals("GET dialogs")) {
            JsonArray a = new JsonArray();
            for (Dialogo d : dialogos.values())
                if (d.a == eu || d.b == eu) {
                    JsonObject o = new JsonObject();
                    o.addProperty("_id", d.id);
                    o.add("occupants_ids", GSON.toJsonTree(new int[] {d.a, d.b}));
                    o.addProperty("unread_messages_count",
                            d.mensagens.stream().filter(x -> x.recipient_id == eu && x.read == 0).count());
                    a.add(o);
                }
            return json(200, GSON.toJson(a));
        }
        if (m.equals("GET") && p.length == 3 && p[0].equals("dialogs") && p[2].equals("messages")) {
            Dialogo d = dialogos.get(p[1]);
            if (d == null)
                return erroQb(404, "Dialog not found");
            List<Mensagem> lista = new ArrayList<>(d.mensagens);
            Collections.reverse(lista);
            if (q.containsKey("limit"))
                lista = lista.subList(0, Math.min(lista.size(), Integer.parseInt(q.get("limit"))));
            String json = GSON.toJson(lista);
            for (Mensagem x : lista)
                if (x.recipient_id == eu)
                    x.read = 1;
            return json(200, json);
        }
        if (r.equals("POST messages")) {
            int para = b.get("recipient_id").getAsInt();
            Mensagem x = mensagem(dialogoPrivado(eu, para), eu, para, str(b, "message"), System.currentTimeMillis() / 1000);
            return json(201, GSON.toJson(x));
        }
        return erroQb(404, "Not found");
    }

    static JsonObject novoQbUsuario(String login, String senha, String nome, String email, String facebook) {
        int id = qbUsuarios.isEmpty() ? 1 : qbUsuarios.lastKey() + 1;
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("login", login);
        u.addProperty("full_name", nome);
        u.addProperty("email", email);
        u.addProperty("facebook_id", facebook);
        u.addProperty("created_at", agora());
        u.addProperty("updated_at", agora());
        u.addProperty("last_request_at", (String) null);
        qbUsuarios.put(id, u);
        senhas.put(id, senha);
        return u;
    }

    /** O id no QuickBlox do usuario do app: pelo facebook_id, senao pelo quickblox_usuario. */
    static Integer qbDe(int usuario) {
        JsonObject u = usuarios.get(usuario);
        if (u == null)
            return null;
        for (JsonObject q : qbUsuarios.values())
            if (Objects.equals(str(q, "facebook_id"), str(u, "facebook_usuario")))
                return q.get("id").getAsInt();
        String id = str(u, "quickblox_usuario");
        return id == null || id.isEmpty() ? null : Integer.valueOf(id);
    }

    /** O dialogo privado dos dois usuarios do QuickBlox, criado quando nao existe. */
    static Dialogo dialogoPrivado(int x, int y) {
        for (Dialogo d : dialogos.values())
            if (d.a == x && d.b == y || d.a == y && d.b == x)
                return d;
        Dialogo d = new Dialogo();
        d.id = String.format("%024x", ++seq);
        d.a = x;
        d.b = y;
        dialogos.put(d.id, d);
        return d;
    }

    static Mensagem mensagem(Dialogo d, int de, int para, String texto, long quando) {
        Mensagem x = new Mensagem();
        x._id = String.format("%024x", ++seq);
        x.chat_dialog_id = d.id;
        x.sender_id = de;
        x.recipient_id = para;
        x.message = texto;
        x.date_sent = quando;
        d.mensagens.add(x);
        return x;
    }

    static List<Integer> ids(String s) {
        List<Integer> l = new ArrayList<>();
        for (String x : s.split(","))
            if (!x.isBlank())
                l.add(Integer.valueOf(x.trim()));
        return l;
    }

    // ---- Fotos ----

    /** Um PNG 64x64 de uma cor so, tirada do id do Facebook. */
    static Resp foto(String facebookId) {
        // The Facebook Graph API's picture endpoint answers the person's actual profile photo.
        // Here every id gets a generated image in one colour. The 0x404040 OR keeps each channel
        // at 64 or more, so the colour is never very dark.
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[64 * 64];
        Arrays.fill(px, facebookId.hashCode() & 0xFFFFFF | 0x404040);
        img.setRGB(0, 0, 64, 64, px, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Resp(200, "image/png", out.toByteArray());
    }

    // ---- Auxiliares ----

    static String agora() {
        return LocalDateTime.now().format(DATA);
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    static Map<String, String> parametros(String query) {
        Map<String, String> m = new HashMap<>();
        if (query != null)
            for (String par : query.split("&")) {
                int i = par.indexOf('=');
                if (i > 0)
                    m.put(URLDecoder.decode(par.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
            }
        return m;
    }

    static Resp json(int status, String s) {
        return new Resp(status, "application/json; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Resp ok(Object o) {
        return json(200, o instanceof String s ? s : GSON.toJson(o));
    }

    static Resp codigo(int status) {
        return json(status, "");
    }

    static Resp erroQb(int status, String mensagem) {
        JsonObject o = new JsonObject();
        o.add("errors", GSON.toJsonTree(new String[] {mensagem}));
        return json(status, GSON.toJson(o));
    }
}
