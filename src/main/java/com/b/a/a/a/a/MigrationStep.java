package com.b.a.a.a.a;

/**
 * One change of the stored schema, run inside the upgrade transaction.
 */
public interface MigrationStep {
    void migrate();
}
