package co.mirivo.abaci.client.api;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Main class for API service. Provides instance of security, meta, data and search services.
 */
public interface AbaciClient extends AutoCloseable {

    @Override
    void close() throws IOException;

    /**
     * Shorthand for a 24-hour automatic reauthentication interval.
     */
    default AbaciClient configureAutoReauth() {
        return configureAutoReauth(24, TimeUnit.HOURS);
    }

    AbaciClient configureAutoReauth(long delay, TimeUnit unit);

    String version();

    String docs();

    SecurityModule security();

    MetaModule meta();

    DataModule data();

    SearchModule search();

}
