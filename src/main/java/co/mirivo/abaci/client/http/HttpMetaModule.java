/*
 * Publishes, reads and drops schemas by name on the shared client. Reads use the /public/ path,
 * while publish and drop use the plain schemas path.
 */
package co.mirivo.abaci.client.http;

import co.mirivo.abaci.client.api.MetaModule;

import lombok.extern.slf4j.Slf4j;

import org.apache.http.client.HttpClient;

@Slf4j
final class HttpMetaModule implements MetaModule {

    private final HttpClient httpClient;
    private final RequestCreator creator;

    @Override
    public boolean publishSchema(String name, String schemaJson) {
        // Returns true whenever executePlain returns; a non-2xx status throws instead, so false is
        // never returned.
        log.info(HttpUtil.executePlain(httpClient, creator.buildPut("/abaci/v3/schemas/" + name).withJson(schemaJson)));
        return true;
    }

    @Override
    public String getSchema(String name) {
        return HttpUtil.executePlain(httpClient, creator.buildGet("/abaci/v3/public/schemas/" + name));
    }

    @Override
    public void dropSchema(String name) {
        log.info(HttpUtil.executePlain(httpClient, creator.buildDelete("/abaci/v3/schemas/" + name)));
    }

    HttpMetaModule(HttpClient httpClient, RequestCreator creator) {
        this.httpClient = httpClient;
        this.creator = creator;
    }
}
