/*
 * Schema operations keyed by model name: publish, fetch and drop.
 */
package co.mirivo.abaci.client.api;

/**
 * Handles meta services
 */
public interface MetaModule {

    boolean publishSchema(String model, String data);

    String getSchema(String model);

    void dropSchema(String model);

}
