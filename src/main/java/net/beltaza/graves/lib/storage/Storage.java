/*
 * Contract for keeping rows of text fields by namespace and key. readAll tells a read failure
 * (null) apart from an empty namespace (empty map), so callers need not treat unreadable data as
 * no data.
 */
package net.beltaza.graves.lib.storage;

import java.util.Map;

/** Rows of text values, by namespace and key. Safe to use from several threads. */
public interface Storage {

    /** All rows of a namespace by key; null when the storage could not be read. */
    Map<String, Map<String, String>> readAll(String namespace);

    void write(String namespace, String key, Map<String, String> row);

    void delete(String namespace, String key);

    /** Makes the writes so far durable. */
    void flush();

    void close();
}
