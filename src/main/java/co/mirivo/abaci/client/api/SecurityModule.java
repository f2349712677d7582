/*
 * Security operations of the client: re-authentication and logout, both with no arguments or
 * result.
 */
package co.mirivo.abaci.client.api;

public interface SecurityModule {

    void reauthenticate();

    void logout();

}
