/*
 * Pairs an occupant id with a presence flag. equals and hashCode use only the id, so two instances
 * for the same occupant are equal whatever their presence, and a set keyed on them keeps one entry
 * per occupant.
 */
package com.renrivik.model;

/**
 * Represents an occupant's presence status and id. Equality is based on the occupant id only.
 */
public class OccupantStatus {
    private final int occupantId;
    private final boolean isPresent;

    public OccupantStatus(int occupantId, boolean isPresent) {
        this.occupantId = occupantId;
        this.isPresent = isPresent;
    }

    public int getOccupantId() {
        return occupantId;
    }

    public boolean isPresent() {
        return isPresent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OccupantStatus that = (OccupantStatus) o;

        // isPresent is deliberately left out of the comparison.
        if (occupantId != that.occupantId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The id is its own hash, which keeps hashCode consistent with the id-only equals.
        return occupantId;
    }

    @Override
    public String toString() {
        return "OccupantStatus{" +
                "occupantId=" + occupantId +
                ", isPresent=" + isPresent +
                '}';
    }


}
