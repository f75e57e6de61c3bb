/*
 * Contract for stored records: a settable Long id plus a modification time.
 */
package com.bradebex.cpimanager.entity;

public interface IEntity {
    Long getId();
    void setId(Long id);
    Long getModifyTime();
}
