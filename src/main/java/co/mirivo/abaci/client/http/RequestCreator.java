/*
 * Supplies a request builder for each HTTP method from a path, so modules need neither the
 * endpoint nor the token.
 */
package co.mirivo.abaci.client.http;

interface RequestCreator {

    HttpRequestBuilder buildPost(String path);

    HttpRequestBuilder buildPut(String path);

    HttpRequestBuilder buildGet(String path);

    HttpRequestBuilder buildDelete(String path);
}
