/*
 * Checks how ParamUtil picks a model name from @Modeled, and which query string DataParams and
 * SearchParams produce once applied to an HttpRequestBuilder. Each expected query fixes both the
 * wire names and their order, and leaves out every parameter whose value is null.
 */
package co.mirivo.abaci.client.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.mirivo.abaci.client.http.HttpRequestBuilder;
import co.mirivo.abaci.client.http.HttpRequestBuilder.HttpReqType;

import org.junit.jupiter.api.Test;

class ParamsTest {

    @Modeled(name = "Order", value = "Deal", realm = "eu", repository = "desk")
    static class Trade {
        String id = "t1";
        String parent = "p1";
        Long timestamp = 42L;
    }

    /**
     * An empty name does not count, so the value "Deal" is used instead.
     */
    @Modeled(value = "Deal", name = "")
    static class Named {}

    /**
     * With neither name nor value set, the simple class name "Plain" is used.
     */
    @Modeled
    static class Plain {}

    static class Unmodeled {}

    @Test
    void modelNameTakesNameThenValueThenSimpleClassName() {
        assertEquals("Order", ParamUtil.modelName(Trade.class));
        assertEquals("Deal", ParamUtil.modelName(Named.class));
        assertEquals("Plain", ParamUtil.modelName(Plain.class));
        NullPointerException e = assertThrows(NullPointerException.class, () -> ParamUtil.modelName(Unmodeled.class));
        assertTrue(e.getMessage().contains(Unmodeled.class.getName()), e.getMessage());
    }

    @Test
    void dataParamsReachTheQueryUnderTheirWireNamesAndNullsStayOut() {
        // paramsFor reads parent "p1" and timestamp 42 from the entity's fields, which is why they
        // appear in the expected query.
        DataParams params = DataParams.paramsFor(new Trade()).replaceGeos(true).validateRefs(false)
            .strategy(SaveStrategy.STRICT_SAVE).verbose(Verbose.MINIMAL).isAttachment(true).build();
        assertEquals("Order", params.model);
        assertEquals("realm=eu&repository=desk&parent=p1&timestamp=42&replace_geo=true&validate=false"
            + "&strategy=strict_save&verbose=minimal&is_attachment=true", query(new HttpRequestBuilder(HttpReqType.GET,
            "http://localhost", "/records").withParams(params)));
        // classParams has no entity, so there is no parent or timestamp, and Verbose.NONE is
        // expected to add no verbose parameter.
        assertEquals("realm=eu&repository=desk", query(new HttpRequestBuilder(HttpReqType.GET, "http://localhost",
            "/records").withParams(DataParams.classParams(Trade.class).verbose(Verbose.NONE).build())));
    }

    @Test
    void searchParamsReachTheQueryUnderTheirWireNamesAndNullsStayOut() {
        SearchParams params = SearchParams.searchClsParams(Trade.class).scrollTimeInMillis(500L).showHeader(true)
            .verbose(Verbose.ID).build();
        // Some wire names differ from the builder's names: showHeader is sent as header and
        // verbose ID as "id"; scrollTimeInMillis keeps its name.
        assertEquals("realm=eu&repository=desk&scrollTimeInMillis=500&header=true&verbose=id",
            query(new HttpRequestBuilder(HttpReqType.POST, "http://localhost", "/search").withParams(params)));
    }

    /**
     * getRawQuery gives the query still encoded and in the order the parameters were added.
     */
    private static String query(HttpRequestBuilder builder) {
        return builder.request().getURI().getRawQuery();
    }
}
