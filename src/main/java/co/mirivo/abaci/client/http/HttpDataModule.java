/*
 * Maps record create, read, update and delete, plus sequence generation, onto v3 REST paths. Each
 * request is built by the shared RequestCreator, so it carries the auth token, and runs on the
 * shared client. Reads return the response body, writes only log it at info level, and
 * generateSequence parses the JSON reply into a map.
 */
package co.mirivo.abaci.client.http;

import co.mirivo.abaci.client.api.DataModule;
import co.mirivo.abaci.client.api.DataParams;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.apache.http.client.HttpClient;

@Slf4j
public class HttpDataModule implements DataModule {

    private final HttpClient httpClient;
    private final RequestCreator creator;

    HttpDataModule(HttpClient httpClient, RequestCreator creator) {
        this.httpClient = httpClient;
        this.creator = creator;
    }

    @Override
    public Map<String, Object> generateSequence(String group, Integer batchSize) {
        // The group is appended as-is to the path: group "orders" posts to
        // /abaci/v3/sequence/orders with a batchSize parameter.
        HttpRequestBuilder builder = creator.buildPost("/abaci/v3/sequence/" + group).withParam("batchSize", batchSize);
        return HttpUtil.execute(httpClient, builder.request());
    }

    @Override
    public void create(String model, String json, DataParams params) {
        val builder = creator.buildPost("/abaci/v3/records/" + model).withParams(params).withJson(json);
        // The write's response body is only logged; a failed status surfaces as
        // HttpClientException from HttpUtil rather than through a return value.
        log.info(HttpUtil.executePlain(httpClient, builder.request()));
    }

    @Override
    public String get(String model, String id, DataParams params) {
        // Model and id are concatenated into the path: model "user" and id "42" give
        // /abaci/v3/records/user/42.
        val builder = creator.buildGet("/abaci/v3/records/" + model + "/" + id).withParams(params);
        return HttpUtil.executePlain(httpClient, builder.request());
    }

    @Override
    public void update(String model, String id, String json, DataParams params) {
        val builder = creator.buildPut("/abaci/v3/records/" + model + "/" + id).withParams(params).withJson(json);
        log.info(HttpUtil.executePlain(httpClient, builder.request()));
    }

    @Override
    public void delete(String model, String id, DataParams params) {
        val builder = creator.buildDelete("/abaci/v3/records/" + model + "/" + id).withParams(params);
        log.info(HttpUtil.executePlain(httpClient, builder.request()));
    }
}
