package com.tellenix.lm.tools;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class AdminClientTest {

    private static HttpServer server;
    private static String url;

    @TempDir
    File dir;

    @BeforeAll
    static void startServer() throws Exception {
        server = standin.LicenseServer.start(0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/1.0/instances/~";
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    /** Runs Main logged in as admin, with the given arguments after the login. */
    private Tool admin(String... args) throws Exception {
        List<String> all = new ArrayList<>(List.of("-server", url, "-authorize", "admin", "admin"));
        all.addAll(List.of(args));
        return Tool.run(dir, "com.tellenix.lm.tools.Main", all.toArray(new String[0]));
    }

    private File file(String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    @Test
    void usersAreCreatedEditedListedAndDeleted() throws Exception {
        assertTrue(admin("-users", "-create", "ann", "pw", "read").out.contains("\"ROLE_READ\""));
        admin("-users", "-create", "ben", "pw", "admin,read");
        assertTrue(admin("-users", "-edit", "ann", "pw2", "admin").out.contains("\"ROLE_ADMIN\""));
        String list = admin("-users").out;
        assertTrue(list.contains("ann") && list.contains("ben"), list);
        assertEquals(0, admin("-users", "-delete", "ben").exitCode);
        assertFalse(admin("-json", "-users").out.contains("\"ben\""));
        assertTrue(Tool.run(dir, "com.tellenix.lm.tools.Main", "-server", url, "-authorize", "ann", "pw2", "-users").out.contains("ann"));
    }

    @Test
    void hostIdsAreListedAndSelected() throws Exception {
        assertTrue(admin("-hostid").out.contains("\"hostids\""));
        assertTrue(admin("-hostid", "-setactive", "licence-server-1", "STRING").out.contains("licence-server-1"));
        assertTrue(admin("-hostid", "-selected").out.contains("\"hostidValue\" : \"licence-server-1\""));
        assertEquals(2, admin("-hostid", "-setactive", "nosuch", "STRING").exitCode);
    }

    @Test
    void configurationIsListedFilteredSetLoadedAndReset() throws Exception {
        assertTrue(admin("-config").out.contains("The properties marked with * are the editable properties"));
        String log = admin("-config", "-filter", "LOG").out;
        assertTrue(log.contains("logging.level") && !log.contains("server.name"), log);
        Tool set = admin("-config", "-set", "logging.level=DEBUG", "security.enabled=false");
        assertTrue(set.err.contains("security.enabled is not editable"), set.err);
        admin("-config", "-load", file("conf.txt", "# limits\nlicensing.borrowInterval=3600\n").getPath());
        String all = admin("-json", "-config").out;
        assertTrue(all.contains("DEBUG") && all.contains("3600"), all);
        admin("-config", "-reset", "logging.level");
        assertTrue(admin("-config", "-filter", "log").out.contains("INFO"));
    }

    @Test
    void instanceIsShownSuspendedAndResumed() throws Exception {
        assertTrue(admin("-status", "-suspend").out.contains("\"suspended\" : true"));
        assertTrue(admin("-status").out.contains("\"suspended\" : true"));
        assertTrue(admin("-status", "-resume").out.contains("\"suspended\" : false"));
    }

    @Test
    void licencesFeaturesBindingPartitionsAndVersionAreShown() throws Exception {
        assertTrue(admin("-licenses").out.contains("Number of features     : 0"));
        Tool verbose = admin("-licenses", "-verbose", "-o", new File(dir, "lic.txt").getPath());
        assertTrue(Files.readString(new File(dir, "lic.txt").toPath()).contains("Total of used feature counts   : 0"), verbose.out);
        assertTrue(admin("-features").out.contains("Total number of features : 0"));
        for (String shown : new String[] { "-binding", "-partitions", "-version" }) {
            Tool tool = admin(shown);
            assertEquals(0, tool.exitCode, tool.err);
            assertTrue(tool.out.trim().matches("(?s)[\\[{].*[\\]}]"), tool.out);
        }
    }

    @Test
    void licenceRequestsAreRefused() throws Exception {
        File response = file("resp.bin", "x");
        for (Tool tool : new Tool[] { admin("-activate", "-id", "ACT-1", "-count", "2", "-id", "ACT-2"),
                admin("-activate", "-load", response.getPath()), admin("-uploadPublicKey", response.getPath()) }) {
            assertEquals(2, tool.exitCode);
            assertTrue(tool.err.contains("grants no licences"), tool.err);
        }
    }

    @Test
    void reservationsAreGeneratedLoadedListedAndDeleted() throws Exception {
        File template = new File(dir, "res.json");
        admin("-reservations", "-genjson", template.getPath());
        String json = Files.readString(template.toPath()).replace("group-1", "team-a");
        Files.writeString(template.toPath(), json);
        String loaded = admin("-reservations", "-load", template.getPath()).out;
        long group = Long.parseLong(loaded.replaceAll("(?s).*\\[ (\\d+) \\].*", "$1"));
        assertTrue(admin("-reservations").out.contains("team-a"));
        String detail = admin("-reservations", "-group", Long.toString(group)).out;
        assertTrue(detail.contains("f1") && detail.contains("hostid=ETHERNET/0A0B0C0D0E0F"), detail);
        long reservation = Long.parseLong(detail.replaceAll("(?s).*Reservation ID=(\\d+),.*", "$1"));
        String nested = admin("-json", "-reservations", "-group", Long.toString(group)).out;
        assertTrue(nested.contains("\"featureName\" : \"f1\"") && nested.contains("0A0B0C0D0E0F"), nested);
        assertEquals(0, admin("-reservations", "-delete", "-group", Long.toString(group), "-reservation", Long.toString(reservation)).exitCode);
        assertTrue(admin("-json", "-reservations").out.contains("\"reservationCount\" : 0"));
        assertEquals(0, admin("-reservations", "-delete", "-group", Long.toString(group)).exitCode);
        assertFalse(admin("-reservations").out.contains("team-a"));
    }

    @Test
    void modelRulesAndCheckoutScriptAreLoadedListedAndDeleted() throws Exception {
        admin("-model", "-load", file("rules.txt", "rule-one").getPath());
        assertTrue(admin("-model").out.contains("rule-one"));
        admin("-model", "-delete");
        assertFalse(admin("-model").out.contains("rule-one"));
        admin("-script", "-load", file("script.txt", "checkout-one").getPath());
        assertTrue(admin("-script", "-list").out.contains("checkout-one"));
        admin("-script", "-delete");
        assertFalse(admin("-script").out.contains("checkout-one"));
    }

    @Test
    void optionsApplyWherevertheyStandAndMistakesPrintHelp() throws Exception {
        Tool late = Tool.run(dir, "com.tellenix.lm.tools.Main", "-users", "-json", "-authorize", "admin", "admin", "--server=" + url);
        assertTrue(late.out.trim().startsWith("["), late.out);
        Tool unknown = Tool.run(dir, "com.tellenix.lm.tools.Main", "-bogus");
        assertEquals(1, unknown.exitCode);
        assertTrue(unknown.out.contains("Unknown option: -bogus") && unknown.out.contains("Usage:"), unknown.out);
        Tool help = Tool.run(dir, "com.tellenix.lm.tools.Main", "-help");
        assertEquals(1, help.exitCode);
        assertTrue(help.out.contains("-reservations -genjson"), help.out);
        Tool noOutput = Tool.run(dir, "com.tellenix.lm.tools.Main", "-server", url, "-o");
        assertTrue(noOutput.out.contains("Required output file argument is missing."), noOutput.out);
        assertTrue(Tool.run(dir, "com.tellenix.lm.tools.Main", "-users").out.contains("Base URL has not been specified."));
    }

    @Test
    void serverErrorsAreShownWithTheirText() throws Exception {
        Tool wrong = Tool.run(dir, "com.tellenix.lm.tools.Main", "-server", url, "-authorize", "admin", "nope", "-users");
        assertEquals(2, wrong.exitCode);
        assertTrue(wrong.err.contains("401") && wrong.err.contains("Wrong user name or password."), wrong.err);
        HttpServer text = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        text.createContext("/", exchange -> {
            byte[] body = "maintenance until noon".getBytes();
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        text.start();
        try {
            Tool down = Tool.run(dir, "com.tellenix.lm.tools.Main", "-server",
                    "http://127.0.0.1:" + text.getAddress().getPort() + "/api/1.0/instances/~", "-users");
            assertTrue(down.err.contains("maintenance until noon"), down.err);
        } finally {
            text.stop(0);
        }
    }

    @Test
    void toolsPostBinaryMessagesToTheServer() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Tool request = Tool.run(dir, "com.tellenix.lm.tools.CapabilityRequestUtil", "-publisher", "demo", "-host", "h1",
                "-feature", "f1", "1.0", "1", base + "/request");
        assertTrue(request.out.contains("StatusCode=ActivationIDDenied"), request.out);
        Tool sync = Tool.run(dir, "com.tellenix.lm.tools.SyncMessageUtil", "-source", "srv1", "-publisher", "demo",
                "-client", "c1", base + "/sync", "ack.bin");
        assertEquals(0, sync.exitCode, sync.err);
        assertTrue(Tool.run(dir, "com.tellenix.lm.tools.PrintBinary", "ack.bin").out.contains("TargetID=srv1"));
    }
}
