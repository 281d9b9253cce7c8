package com.garnedor.reward;

import java.util.UUID;

/**
 * Bridge through which the {@code rewards} module grants crate keys without a
 * hard compile dependency on the {@code crates} module (which may be disabled,
 * in which case no instance is registered and key rewards are skipped with a warning).
 */
public interface CrateKeyGranter {

    void giveKeys(UUID playerId, String crateId, int amount);

    boolean hasCrate(String crateId);

    String crateDisplayName(String crateId);
}
