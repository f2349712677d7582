/*
 * Sends reauthentication and logout requests, each carrying the current token through the shared
 * RequestCreator. Both parse the JSON reply and discard it, so only the status check matters.
 */
package co.mirivo.abaci.client.http;

import co.mirivo.abaci.client.api.SecurityModule;

import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.apache.http.client.HttpClient;

@Slf4j
final class HttpSecurityModule implements SecurityModule {

    private final HttpClient httpClient;
    private final RequestCreator creator;

    @Override
    public void reauthenticate() {
        // This path sits under /v2 rather than /abaci/v3, unlike every other request in these
        // modules.
        val post = creator.buildPost("/v2/auth/reauthenticate").request();
        HttpUtil.execute(httpClient, post);
    }

    @Override
    public void logout() {
        val builder = creator.buildPost("/abaci/v3/elastic/logout");
        HttpUtil.execute(httpClient, builder.request());
    }

    HttpSecurityModule(HttpClient httpClient, RequestCreator creator) {
        this.httpClient = httpClient;
        this.creator = creator;
    }
}
