/*
 * Runs each client job end to end against a StandInServer that is started on a free port before
 * each test and stopped after it, so no tokens, schemas, sequences or records carry over between
 * tests. Each test logs in as admin/secret through login(), runs one job and checks the results by
 * reading them back through the client. Failures are checked with assertStatus on the HTTP status
 * carried by HttpClientException. Trade and TradeBuilder share field names, so a record written
 * from an entity can be read back into a builder.
 */
package co.mirivo.abaci.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.mirivo.abaci.client.api.AbaciClient;
import co.mirivo.abaci.client.api.Builder;
import co.mirivo.abaci.client.api.DataParams;
import co.mirivo.abaci.client.api.Modeled;
import co.mirivo.abaci.client.api.SearchParams;
import co.mirivo.abaci.client.api.Verbose;
import co.mirivo.abaci.client.common.QueryResponse;
import co.mirivo.abaci.client.http.AbaciHttpClient;
import co.mirivo.abaci.client.http.HttpUtil.HttpClientException;
import co.mirivo.abaci.client.util.BaseSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.HttpClientBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import standin.StandInServer;

/**
 * Each job of the library, as a caller runs it, against the stand-in service.
 */
class JobsTest {

    @Modeled(name = "trade", repository = "desk")
    static class Trade {
        String id;
        String parent;
        Long timestamp;
        String symbol;
        Integer qty;
    }

    /**
     * Has the same fields as Trade, but build() keeps only id, symbol and qty, so parent and
     * timestamp are dropped on every read through this builder.
     */
    static class TradeBuilder implements Builder<Trade> {
        String id;
        String parent;
        Long timestamp;
        String symbol;
        Integer qty;

        @Override
        public Trade build() {
            return trade(id, symbol, qty);
        }
    }

    static class Unmodeled {
        String id = "u1";
    }

    private static final String MATCH_ALL = "{\"query\": {\"match_all\": {}}}";

    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        // Port 0 makes the server take any free loopback port; url() reports the port it got.
        server = StandInServer.start(0, "admin", "secret");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void logIn() {
        login().version();
        // The server answers 401 with the body "wrong user or password", and the test requires the
        // exception message to be that body.
        HttpClientException e = assertStatus(401, () -> AbaciHttpClient.httpClientBuilder(server.url())
            .principal("admin").credential("wrong").build());
        assertEquals("wrong user or password", e.getMessage());
    }

    @Test
    void versionAndDocs() {
        AbaciClient client = login();
        assertEquals("stand-in 3.0", client.version());
        // The docs route lists the server's route keys, so the scroll route must appear among
        // them.
        assertTrue(client.docs().contains("POST /abaci/v3/search/scroll"), client.docs());
    }

    @Test
    void reauthenticateWhileLoggedInOnly() {
        AbaciClient client = login();
        client.security().reauthenticate();
        client.security().logout();
        // The logout route removes the token, and every route other than login rejects an unknown
        // token with 401.
        assertStatus(401, () -> client.security().reauthenticate());
    }

    @Test
    void logOutEndsTheSession() {
        AbaciClient client = login();
        client.security().logout();
        assertStatus(401, client::version);
    }

    @Test
    void autoReauthRunsOnItsTimerUntilClose() throws Exception {
        AtomicInteger reauths = new AtomicInteger();
        // The interceptor counts only requests whose URI ends in /v2/auth/reauthenticate, so other
        // traffic does not change the count.
        AbaciClient client = AbaciHttpClient.httpClientBuilder(server.url()).principal("admin").credential("secret")
            .httpClient(HttpClientBuilder.create().addInterceptorLast((HttpRequestInterceptor) (request, context) -> {
                if (request.getRequestLine().getUri().endsWith("/v2/auth/reauthenticate")) {
                    reauths.incrementAndGet();
                }
            }).build())
            .build()
            .configureAutoReauth(50, TimeUnit.MILLISECONDS);
        // With a 50 ms period, 400 ms leaves room for several runs; the test asks for at least two
        // to allow for timer delay.
        Thread.sleep(400);
        client.close();
        int sent = reauths.get();
        assertTrue(sent >= 2, "reauthentications sent: " + sent);
        // If the count stays the same for a further 200 ms after close(), the timer has stopped.
        Thread.sleep(200);
        assertEquals(sent, reauths.get());
        // After close(), the client is expected to refuse calls with IllegalStateException rather
        // than send them.
        assertThrows(IllegalStateException.class, client::version);
    }

    @Test
    void schemasArePublishedReadAndDropped() {
        AbaciClient client = login();
        String schema = "{\"type\":\"object\"}";
        assertTrue(client.meta().publishSchema("trade", schema));
        assertEquals(schema, client.meta().getSchema("trade"));
        client.meta().dropSchema("trade");
        assertStatus(404, () -> client.meta().getSchema("trade"));
    }

    @Test
    void sequencesCountOn() {
        AbaciClient client = login();
        // The server keeps the last number given out for each group. The first call (batch 1)
        // gives from 1 to 1. A batch of 5 then gives from 2 to 6, since to = from + batchSize - 1.
        assertEquals(Map.of("group", "orders", "from", 1, "to", 1), client.data().generateSequence("orders"));
        assertEquals(Map.of("group", "orders", "from", 2, "to", 6), client.data().generateSequence("orders", 5));
    }

    @Test
    void createRecordsEachWay() {
        AbaciClient client = login();
        client.data().create(Trade.class, List.of(trade("t1", "ABC", 1), trade("t2", "DEF", 2)));
        DataParams params = DataParams.dataParams().repository("desk").build();
        // The raw-JSON create has no entity class, so the repository must come from the params, or
        // the record would be filed under another repository.
        client.data().create("trade", "{\"id\": \"t3\", \"symbol\": \"GHI\"}", params);
        assertEquals("DEF", client.data().getRaw(Trade.class, "t2", Verbose.NONE).get("symbol"));
        assertEquals("GHI", BaseSerializer.deserialize(client.data().get("trade", "t3", params)).get("symbol"));
        // The message must name the class, so a caller can tell which entity lacks @Modeled.
        NullPointerException e = assertThrows(NullPointerException.class, () -> client.data().create(new Unmodeled()));
        assertTrue(e.getMessage().contains(Unmodeled.class.getName()), e.getMessage());
    }

    @Test
    void recordIsCreatedReadUpdatedAndDeleted() {
        AbaciClient client = login();
        client.data().create(trade("t1", "ABC", 1));
        Trade read = client.data().get(TradeBuilder.class, "t1");
        assertEquals("ABC", read.symbol);
        // This entity came through TradeBuilder, so its parent and timestamp are already null.
        read.qty = 7;
        client.data().update(read);
        // The server's update replaces the whole record and keeps the id from the path.
        assertEquals(7, client.data().get(TradeBuilder.class, "t1", Verbose.ID).qty);
        client.data().delete(read);
        assertStatus(404, () -> client.data().get(TradeBuilder.class, "t1"));
        // A Trade with no id cannot be updated; the error is expected to name its class.
        NullPointerException e = assertThrows(NullPointerException.class, () -> client.data().update(new Trade()));
        assertTrue(e.getMessage().contains(Trade.class.getName()), e.getMessage());
    }

    @Test
    void searchWrapsHitsAsAsked() {
        AbaciClient client = login();
        client.data().create(Trade.class, List.of(trade("t1", "ABC", 1), trade("t2", "DEF", 2)));
        String term = "{\"query\": {\"term\": {\"symbol\": \"DEF\"}}}";
        QueryResponse found = client.search().search(term, TradeBuilder.class, Verbose.NONE);
        assertEquals(1, found.getTotal());
        // Passing a builder class makes each hit a built Trade, so the cast holds.
        assertEquals("t2", ((Trade) found.getHits().get(0)).id);
        SearchParams.Builder desk = SearchParams.searchParams().repository("desk");
        assertEquals(2, client.search().searchRaw(MATCH_ALL, desk).getHits().size());
        // searchRaw leaves hits as maps, and the function form maps each hit map to what it
        // returns, here only the id.
        assertEquals(List.of("t1", "t2"), client.search().search(MATCH_ALL, desk, hit -> hit.get("id")).getHits());
    }

    @Test
    void multiSearchAnswersEachQueryInOrder() {
        AbaciClient client = login();
        client.data().create(Trade.class, List.of(trade("t1", "ABC", 1), trade("t2", "DEF", 2)));
        // The server runs the queries one per line and answers in the same order, so the DEF term
        // finds t2 first and qty 1 finds t1 second.
        List<QueryResponse> replies = client.search().multiSearch(List.of(
            "{\"query\": {\"term\": {\"symbol\": \"DEF\"}}}", "{\"query\": {\"term\": {\"qty\": 1}}}"),
            SearchParams.searchParams().repository("desk"), TradeBuilder.class);
        assertEquals(List.of("t2", "t1"), replies.stream().map(r -> ((Trade) r.getHits().get(0)).id).collect(Collectors.toList()));
    }

    @Test
    void scrollReadsEveryHitPageByPage() {
        AbaciClient client = login();
        List<Trade> trades = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            trades.add(trade("t" + i, "S" + i, i));
        }
        client.data().create(Trade.class, trades);
        SearchParams.Builder params = SearchParams.searchParams().repository("desk").scrollTimeInMillis(60000L);
        // Giving a scroll time turns on paging. With 5 records and size 2, the first page holds t1
        // and t2 plus a scroll id. The next scroll gives t3 and t4 with a new id. The last gives
        // t5 with no id, which ends the loop.
        QueryResponse page = client.search().searchRaw("{\"query\": {\"match_all\": {}}, \"size\": 2}", params);
        List<Object> ids = new ArrayList<>();
        // The first page comes from searchRaw, so its hits are maps; later pages are Trades.
        page.getHits().forEach(hit -> ids.add(((Map<?, ?>) hit).get("id")));
        while (page.getScrollId() != null) {
            page = client.search().scroll(page.getScrollId(), TradeBuilder.class, Verbose.NONE);
            page.getHits().forEach(hit -> ids.add(((Trade) hit).id));
        }
        assertEquals(List.of("t1", "t2", "t3", "t4", "t5"), ids);
        // The server forgets a scroll id once it has been used, and an id it never issued gives
        // 404.
        assertStatus(404, () -> client.search().scrollRaw("unknown", params));
    }

    @Test
    void findByKeys() {
        AbaciClient client = login();
        client.data().create(Trade.class, List.of(trade("t1", "ABC", 1), trade("t2", "DEF", 2), trade("t3", "GHI", 3)));
        Map<String, Object> found = BaseSerializer.deserialize(client.search().execFindByKeys("desk", List.of("t1", "t3"), Verbose.KEY));
        // The server keeps only the records whose id is among the repeated key parameters, so 2 of
        // the 3 match.
        assertEquals(2, found.get("total"));
    }

    private AbaciClient login() {
        return AbaciHttpClient.httpClientBuilder(server.url()).principal("admin").credential("secret").build();
    }

    private static HttpClientException assertStatus(int status, Executable call) {
        HttpClientException e = assertThrows(HttpClientException.class, call);
        // The status is read from errorCode on the exception, not from its message.
        assertEquals(status, e.errorCode);
        return e;
    }

    /**
     * Leaves parent and timestamp null, so those parameters are not sent.
     */
    static Trade trade(String id, String symbol, Integer qty) {
        Trade trade = new Trade();
        trade.id = id;
        trade.symbol = symbol;
        trade.qty = qty;
        return trade;
    }
}
