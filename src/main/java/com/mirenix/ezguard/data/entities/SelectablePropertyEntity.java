package com.mirenix.ezguard.data.entities;

/**
 * Declares an Integer id and a String value for implementing entities.
 */
public interface SelectablePropertyEntity {
    Integer getId();
    String getValue();
}
