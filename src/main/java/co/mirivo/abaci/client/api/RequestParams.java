/*
 * Contract for parameter objects that add their values to an HttpRequestBuilder and return it.
 */
package co.mirivo.abaci.client.api;

import co.mirivo.abaci.client.http.HttpRequestBuilder;

public interface RequestParams {

    HttpRequestBuilder update(HttpRequestBuilder base);

}
