package com.lanmetra.thechurchapp.auth;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one AuthProvider per id, so every handler with the same id shares its token.
 */
public class AuthManager {
    private final Map<String, AuthProvider> providers = new HashMap<>();

    /** @return the provider with this id, made on first use */
    public synchronized AuthProvider getProvider(String id) {
        // HashMap takes a null key, so a null id also gets a single shared provider.
        AuthProvider provider = providers.get(id);
        if (provider == null) {
            provider = new AuthProvider();
            providers.put(id, provider);
        }
        return provider;
    }
}
