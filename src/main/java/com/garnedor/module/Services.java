package com.garnedor.module;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The plugin's shared services, looked up by type, so that one module can reach another's
 * service (the crate module's key granter, say) without depending on it.
 */
public final class Services {

    private final Map<Class<?>, Object> services = new LinkedHashMap<>();

    public <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    /** The service registered under {@code type}, or empty when its module is not active. */
    public <T> Optional<T> get(Class<T> type) {
        return Optional.ofNullable(type.cast(services.get(type)));
    }

    public void clear() {
        services.clear();
    }
}
