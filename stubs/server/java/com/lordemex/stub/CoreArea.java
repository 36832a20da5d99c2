/*
 * Stand-in backend, one area of StubServer: passwords, version, settings, debug, H5 pages and PDF.
 * Registers its endpoints on the server; its state lives here or in StubServer's shared fields.
 */
package com.lordemex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Locale;

class CoreArea {

    private final StubServer s;
    /** Insurance clauses as PDF files: {product_id, title, url, content}. */
    private final JsonArray clauses;

    CoreArea(StubServer s) {
        this.s = s;
        clauses = s.seed("seed-core.json").getAsJsonArray("clauses");
        s.route("v3/user/set-password", new StubServer.Handler() {
            public JsonElement handle(StubServer.Call c) { return setPassword(c); }
        });
        // H5 pages that the account, the version and the messages link to, and the clause PDFs
        HttpHandler pages = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    page(ex);
                } finally {
                    ex.close();
                }
            }
        };
        // the account's own pages by their exact paths, so other areas may serve others of a kind (h5/card/...)
        String[] links = {StubServer.str(s.account, "invite_url"), StubServer.str(s.account, "share_url"),
                StubServer.str(s.account, "team_url"), StubServer.str(s.version, "url"), s.url() + "h5/policy/",
                s.url() + "h5/doc/"};
        for (String link : links) {
            s.server.createContext("/jbt/" + link.substring(s.url().length()), pages);
        }
    }

    /** v3/user/set-password {password}: the signed-in agent's (first) login password, 8 to 20 characters. */
    private JsonElement setPassword(StubServer.Call c) {
        String password = c.param("password");
        if (password.length() < 8 || password.length() > 20) {
            throw new StubServer.Fail(0, "密码长度为8～20位");
        }
        s.account.addProperty("pwd", password);
        s.account.addProperty("has_password", 1);
        return null;
    }

    private void page(HttpExchange ex) throws IOException {
        String link = s.url() + ex.getRequestURI().getPath().replaceAll("/+", "/").substring("/jbt/".length());
        synchronized (s) {
            for (JsonElement e : clauses) {
                JsonObject c = e.getAsJsonObject();
                if (link.equals(StubServer.str(c, "url"))) {
                    StubServer.send(ex, 200, "application/pdf", pdf(StubServer.str(c, "content")));
                    return;
                }
            }
            JsonObject a = s.account;
            String title = null, body = null;
            if (link.equals(StubServer.str(a, "invite_url"))) {
                title = "邀请加入" + StubServer.str(a, "channel_name");
                body = StubServer.str(a, "nick_name") + " 邀请你加入" + StubServer.str(a, "org_name");
            } else if (link.equals(StubServer.str(a, "share_url"))) {
                title = StubServer.str(a, "nick_name") + "的名片";
                body = StubServer.str(a, "member_position") + " · " + StubServer.str(a, "company") + " · "
                        + StubServer.str(a, "mobile");
            } else if (link.equals(StubServer.str(a, "team_url"))) {
                title = StubServer.str(a, "org_name");
                body = "团队长 " + StubServer.str(a, "nick_name");
            } else if (link.equals(StubServer.str(s.version, "url"))) {
                title = "青松 V" + StubServer.str(s.version, "version");
                body = StubServer.str(s.version, "desc") + " " + StubServer.str(s.version, "releasetime");
            } else {
                for (JsonElement e : s.messages) {
                    JsonObject m = e.getAsJsonObject();
                    if (link.equals(StubServer.str(m, "url"))) {
                        title = StubServer.str(m, "title");
                        body = StubServer.str(m, "content");
                    }
                }
            }
            if (title == null) {
                StubServer.send(ex, 404, "text/plain; charset=utf-8", ("no page " + link).getBytes(StubServer.UTF8));
                return;
            }
            String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>" + body + "</p></body></html>";
            StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StubServer.UTF8));
        }
    }

    /** A one-page PDF showing text (ASCII). */
    static byte[] pdf(String text) {
        String stream = "BT /F1 14 Tf 40 760 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            out.append(String.format(Locale.US, "%010d 00000 n \n", off));
        }
        out.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StubServer.UTF8);
    }
}
