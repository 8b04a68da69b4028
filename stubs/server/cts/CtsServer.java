/*
 * Replacement for the correspondence web service (CtsServicesService.svc), which can't be had here:
 * an HTTPS server on 127.0.0.1:443 answering every method the app calls, with the service's rules
 * over the data in stubs/server/data.json, kept in memory. It also serves each document, each
 * attachment and the help manual as PDFs made with PDFBox, a page per part of their text. Tests and
 * StartApp start it in their own JVM with start(); main() runs it on its own. Paths are relative to
 * the project folder.
 */
package cts;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CtsServer {
    private static final String SERVICE = "/uaepass/CtsServicesService.svc/";
    private static final String FILES = "/uaepass/files/";
    private static final String MANUAL = "/mobile/user manuals/en.pdf";
    private static final String FILE_HOST = "https://api.example";
    private static final String[] INBOXES = {"Inbox", "For Signature", "CCed", "Sent"};
    private static final String FOR_SIGNATURE = "For Signature";
    private static final String CCED = "CCed";
    private static final DateTimeFormatter TRACKING_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy - HH:mm:ss");
    private static final DateTimeFormatter DOCUMENT_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Gson GSON = new Gson();

    static class User {
        String loginName, password, pin, email, userCode, groupCode, projectCode, uuid;
        int contactId, structureId;
    }

    static class Contact {
        int gctId, structureId;
        String name, arName;
    }

    static class Attachment {
        String fileName;
        List<String> pages;
    }

    static class Document {
        int docId, category, priority, structureId;
        String subject, reference, date, status;
        List<String> pages;
        List<Attachment> attachments;
    }

    static class Transfer {
        int tsfId, docId, from, to;
        String purpose, notes, date;
        boolean read, closed;
    }

    static class Data {
        List<User> users;
        List<Contact> contacts;
        List<String> purposes;
        Map<String, List<Integer>> favorites;
        Map<String, String> words;
        List<String> manual;
        List<Document> documents;
        List<Transfer> transfers;
    }

    /** A call with a token that no sign-in gave. */
    static class Refused extends RuntimeException {
        Refused() {
            super("Unknown token");
        }
    }

    private static HttpsServer server;
    private static Data data;
    private static final Map<String, User> sessions = new HashMap<>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Service replacement listening on https://127.0.0.1:443");
    }

    /** Starts the server the first time and loads the data file afresh each time. */
    public static synchronized void start() throws Exception {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/data.json"))) {
            data = GSON.fromJson(reader, Data.class);
        }
        sessions.clear();
        if (server == null) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get("stubs/server/keystore.p12"))) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", CtsServer::handle);
            server.start();
        }
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "application/pdf";
        byte[] body;
        try {
            if (path.startsWith(SERVICE)) {
                JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                body = answer(path.substring(SERVICE.length()), request).toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else if (path.equals(MANUAL)) {
                body = pdf(data.manual);
            } else if (path.startsWith(FILES)) {
                String[] parts = path.substring(FILES.length()).split("/");
                Document document = document(Integer.parseInt(parts[0]));
                int part = Integer.parseInt(parts[1]);
                body = pdf(part == 0 ? document.pages : document.attachments.get(part - 1).pages);
            } else {
                status = 404;
                body = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refused e) {
            status = 401;
            body = e.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject answer(String method, JsonObject request) {
        switch (method) {
            case "AuthenticateWithUAEPass":
                return result(method, authenticate(request));
            case "GetInboxes": {
                User user = session(request);
                List<Map<String, Object>> inboxes = new ArrayList<>();
                for (String name : INBOXES) {
                    Map<String, Object> inbox = new LinkedHashMap<>();
                    inbox.put("Counter", inbox(user, name).size());
                    inbox.put("Image", "inboxes/" + name.toLowerCase().replace(' ', '_') + ".png");
                    inbox.put("InboxName", name);
                    inboxes.add(inbox);
                }
                return result(method, inboxes);
            }
            case "Translate":
                return result(method, translate(text(request, "word"), text(request, "language")));
            case "GetInboxDetails":
                return result(method, inbox(session(request), text(request, "type")).stream()
                        .map(CtsServer::inboxDetails).collect(Collectors.toList()));
            case "GetAttachmentCount":
                session(request);
                return result(method, String.valueOf(document(number(request, "docId")).attachments.size()));
            case "GetAttachments": {
                session(request);
                Document document = document(number(request, "docId"));
                List<Map<String, Object>> attachments = new ArrayList<>();
                for (int i = 0; i < document.attachments.size(); i++) {
                    attachments.add(attachment(document, i + 1, document.attachments.get(i).fileName));
                }
                return result(method, attachments);
            }
            case "GetAttachment": {
                session(request);
                Document document = document(number(request, "docId"));
                return result(method, List.of(attachment(document, 0, "document-" + document.docId + ".pdf")));
            }
            case "GetTracking": {
                session(request);
                int docId = number(request, "docId");
                return result(method, data.transfers.stream().filter(t -> t.docId == docId)
                        .map(CtsServer::tracking).collect(Collectors.toList()));
            }
            case "TransferRead":
                session(request);
                transfer(number(request, "TSFID")).read = true;
                return result(method, true);
            case "TransferLetter":
                transferLetter(session(request), request);
                return result(method, true);
            case "SignLetter": {
                User user = session(request);
                document(number(request, "docId")).status = "signed";
                transferLetter(user, request);
                return result(method, true);
            }
            case "CheckPinCode":
                return result(method, String.valueOf(session(request).pin.equals(text(request, "pinCode"))));
            case "GetContacts": {
                int structureId = number(request, "structureId");
                return result(method, contacts(c -> c.structureId == structureId));
            }
            case "LoadPurposes":
                session(request);
                return result(method, data.purposes.stream().map(p -> Map.of("PURPOSE", p)).collect(Collectors.toList()));
            case "GetDefaultRecipients": {
                int sender = transfer(number(request, "tsfId")).from;
                return result(method, contacts(c -> c.gctId == sender));
            }
            case "GetDefaultCCs": {
                int docId = number(request, "docId");
                return result(method, contacts(c -> data.transfers.stream()
                        .anyMatch(t -> t.docId == docId && CCED.equals(t.purpose) && t.to == c.gctId)));
            }
            case "GetFavorites": {
                List<Integer> favorites = data.favorites.getOrDefault(text(request, "contactId"), List.of());
                return result(method, contacts(c -> favorites.contains(c.gctId)));
            }
            case "CompleteLetter":
            case "DismissLetter":
                session(request);
                transfer(number(request, "tsfId")).closed = true;
                return result(method, true);
            default:
                throw new IllegalArgumentException("No method " + method);
        }
    }

    private static JsonObject result(String method, Object value) {
        JsonObject answer = new JsonObject();
        answer.add(method + "Result", GSON.toJsonTree(value));
        return answer;
    }

    private static String text(JsonObject request, String field) {
        return request.get(field).getAsString();
    }

    private static int number(JsonObject request, String field) {
        return request.get(field).getAsInt();
    }

    private static User session(JsonObject request) {
        JsonElement token = request.get("token");
        User user = token == null ? null : sessions.get(token.getAsString());
        if (user == null) {
            throw new Refused();
        }
        return user;
    }

    /**
     * Plain sign-in needs the right name and password (token "200" otherwise). UAE PASS sign-in
     * needs a linked uuid (token "100" otherwise); linkAccount links the uuid to the user whose name
     * and password are given.
     */
    private static String authenticate(JsonObject request) {
        String uuid = text(request, "uuid");
        User user;
        String failure;
        if (request.get("UAEPass").getAsBoolean()) {
            user = data.users.stream().filter(u -> uuid.equals(u.uuid)).findFirst().orElse(null);
            failure = "100";
        } else {
            user = data.users.stream().filter(u -> u.loginName.equalsIgnoreCase(text(request, "username"))
                    && u.password.equals(text(request, "password"))).findFirst().orElse(null);
            failure = "200";
            if (user != null && request.get("linkAccount").getAsBoolean()) {
                user.uuid = uuid;
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (user == null) {
            answer.put("token", failure);
        } else {
            String token = UUID.randomUUID().toString();
            sessions.put(token, user);
            answer.put("LoginName", user.loginName);
            answer.put("UserName", contact(user.contactId).name);
            answer.put("UserCode", user.userCode);
            answer.put("GroupCode", user.groupCode);
            answer.put("ProjectCode", user.projectCode);
            answer.put("EMAIL", user.email);
            answer.put("Active", true);
            answer.put("contactId", String.valueOf(user.contactId));
            answer.put("structureId", String.valueOf(user.structureId));
            answer.put("token", token);
        }
        JsonObject result = new JsonObject();
        result.add("AuthenticateResult", GSON.toJsonTree(answer));
        return result.toString();
    }

    private static String translate(String word, String language) {
        if (language.equalsIgnoreCase("AR")) {
            return data.words.getOrDefault(word, word);
        }
        return data.words.entrySet().stream().filter(e -> e.getValue().equals(word))
                .map(Map.Entry::getKey).findFirst().orElse(word);
    }

    /**
     * A transfer to the user lies in For Signature or CCed by its purpose, else in Inbox, until it
     * is closed; one from the user, other than a CC, lies in Sent. Newest first.
     */
    private static List<Transfer> inbox(User user, String name) {
        return data.transfers.stream().filter(t -> {
            if (t.to == user.contactId && !t.closed) {
                return name.equals(FOR_SIGNATURE.equals(t.purpose) || CCED.equals(t.purpose) ? t.purpose : "Inbox");
            }
            return t.from == user.contactId && !CCED.equals(t.purpose) && name.equals("Sent");
        }).sorted(Comparator.comparing((Transfer t) -> t.date).reversed()).collect(Collectors.toList());
    }

    private static Map<String, Object> inboxDetails(Transfer transfer) {
        Document document = document(transfer.docId);
        Map<String, Object> details = names(transfer);
        details.put("STATUS", document.status);
        details.put("DOC_ID", document.docId);
        details.put("FormattedDocumentDate", LocalDate.parse(document.date).format(DOCUMENT_DATE));
        details.put("PRIORITY_ID", document.priority);
        details.put("STRUCTUREID", document.structureId);
        details.put("SUBJECT", document.subject);
        details.put("TRANSFERNOTES", transfer.notes);
        details.put("TSF_ID", transfer.tsfId);
        details.put("TSF_ISREAD", transfer.read);
        details.put("DOC_CATEGORY", document.category);
        details.put("REFERENCE", document.reference);
        return details;
    }

    private static Map<String, Object> tracking(Transfer transfer) {
        Map<String, Object> tracking = names(transfer);
        tracking.put("TSF_DATE", LocalDateTime.parse(transfer.date).format(TRACKING_DATE));
        tracking.put("TSF_DESCRIPTION", transfer.notes);
        tracking.put("TSF_ISREAD", String.valueOf(transfer.read));
        return tracking;
    }

    private static Map<String, Object> names(Transfer transfer) {
        Map<String, Object> names = new LinkedHashMap<>();
        names.put("FROMUSER", contact(transfer.from).name);
        names.put("FROMUSER_AR", contact(transfer.from).arName);
        names.put("TOUSER", contact(transfer.to).name);
        names.put("TOUSER_AR", contact(transfer.to).arName);
        names.put("TSF_PURPOSE", transfer.purpose);
        names.put("TSF_PURPOSE_AR", translate(transfer.purpose, "AR"));
        return names;
    }

    private static Map<String, Object> attachment(Document document, int part, String fileName) {
        Map<String, Object> attachment = new LinkedHashMap<>();
        attachment.put("InitialFileUrl", FILE_HOST + FILES + document.docId + "/" + part + "/" + fileName);
        attachment.put("fileName", fileName);
        attachment.put("WordDocument", fileName.endsWith(".docx"));
        return attachment;
    }

    /** New transfers to each recipient with the chosen purpose, and to each CC as CCed. */
    private static void transferLetter(User user, JsonObject request) {
        int docId = number(request, "docId");
        document(docId);
        String note = new String(Base64.getMimeDecoder().decode(text(request, "note")), StandardCharsets.UTF_8);
        String date = LocalDateTime.now().withNano(0).toString();
        for (String to : text(request, "recipient").split(",")) {
            addTransfer(docId, user.contactId, Integer.parseInt(to.trim()), text(request, "direction"), note, date);
        }
        for (String cc : text(request, "cc").split(",")) {
            if (!cc.trim().isEmpty()) {
                addTransfer(docId, user.contactId, Integer.parseInt(cc.trim()), CCED, note, date);
            }
        }
    }

    private static void addTransfer(int docId, int from, int to, String purpose, String notes, String date) {
        contact(to);
        Transfer transfer = new Transfer();
        transfer.tsfId = data.transfers.stream().mapToInt(t -> t.tsfId).max().orElse(0) + 1;
        transfer.docId = docId;
        transfer.from = from;
        transfer.to = to;
        transfer.purpose = purpose;
        transfer.notes = notes;
        transfer.date = date;
        data.transfers.add(transfer);
    }

    private static List<Contact> contacts(Predicate<Contact> filter) {
        return data.contacts.stream().filter(filter).collect(Collectors.toList());
    }

    private static Contact contact(int gctId) {
        return data.contacts.stream().filter(c -> c.gctId == gctId).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No contact " + gctId));
    }

    private static Document document(int docId) {
        return data.documents.stream().filter(d -> d.docId == docId).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No document " + docId));
    }

    private static Transfer transfer(int tsfId) {
        return data.transfers.stream().filter(t -> t.tsfId == tsfId).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No transfer " + tsfId));
    }

    /** A PDF with a page for each text. */
    private static byte[] pdf(List<String> pages) throws IOException {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (String text : pages) {
                PDPage page = new PDPage(PDRectangle.A6);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(font, 10);
                    content.newLineAtOffset(20, page.getMediaBox().getHeight() - 30);
                    StringBuilder line = new StringBuilder();
                    for (String word : text.split(" ")) {
                        if (line.length() + word.length() > 40) {
                            content.showText(line.toString().trim());
                            content.newLineAtOffset(0, -14);
                            line.setLength(0);
                        }
                        line.append(word).append(' ');
                    }
                    content.showText(line.toString().trim());
                    content.endText();
                }
            }
            document.save(out);
            return out.toByteArray();
        }
    }
}
