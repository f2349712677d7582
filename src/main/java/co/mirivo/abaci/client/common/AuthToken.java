package co.mirivo.abaci.client.common;

import java.util.Map;
import java.util.Objects;

import lombok.Value;

/**
 * The token the login reply carries; every later request sends it.
 */
@Value
public class AuthToken {

    String token;

    public static AuthToken buildWith(Map<String, Object> login) {
        return new AuthToken(Objects.toString(login.get("token"), null));
    }
}
